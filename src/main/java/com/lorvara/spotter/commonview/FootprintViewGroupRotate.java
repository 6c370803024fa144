/*
 * Shows a map image from the app's assets inside a frame whose width is half its height, and
 * places FootprintPoint children on it by turning each point's two location values into left and
 * top margins. The constructor sizes the frame and loads the map once. addView then accepts only
 * FootprintPoint views. removeAllViews clears the points but puts the map back, so it stays
 * underneath them. clearMap drops the bitmap and every child, including the map.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvara.spotter.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;

public class FootprintViewGroupRotate extends FrameLayout {

	private View mapView;
	int mapHeight;
	int mapWidth;

	public FootprintViewGroupRotate(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A negative result, including the -1 default when the attribute is absent, falls back to
		// the full screen height.
		mapHeight = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android",
				"layout_height", -1);

		if (mapHeight < 0) {
			mapHeight = DeviceUtils.getScreenHeight(context);
		}

		// The width is derived, not read: a height of 800 gives a width of 400, and both sizes
		// feed the map view and the frame's own layout params.
		mapWidth = mapHeight / 2;

		loadMap();
		setLayoutParams(new FrameLayout.LayoutParams(mapWidth, mapHeight));
	}

	private void loadMap() {
		try {
			// The local ImageView below shadows this field; the field is only pointed at the new
			// view once that view is built.
			removeView(mapView);

			ImageView mapView = new ImageView(getContext());

			mapView.setScaleType(ImageView.ScaleType.FIT_XY);
			mapView.setLayoutParams(new FrameLayout.LayoutParams(mapWidth,
					mapHeight));

			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 decodes the image at half its width and height, and RGB_565
				// uses two bytes per pixel, which cuts the memory the full-screen map needs.
				opts.inSampleSize = 2;
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;

				InputStream in = getResources().getAssets()
						.open("equirectangular_map90.jpg");
				// The stream is closed in finally so it is released even if decoding throws.
				try {
					mapView.setImageBitmap(BitmapFactory.decodeStream(in, null,
							opts));
				} finally {
					in.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached even when the asset failed to open, so an empty ImageView is still added and
			// kept as the map.
			this.mapView = mapView;

			super.addView(mapView);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the new view is not added and the field keeps its previous
			// value.
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the map as the bottom child, so a caller that clears old points before adding new ones
	 * still has the map behind them.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		if (mapView != null) {
			super.addView(mapView);
		}
	}

	/**
	 * Null views and views that are not FootprintPoint are dropped silently; the map itself goes
	 * through super.addView, so it bypasses this filter.
	 */
	@Override
	public void addView(View view) {
		if (view == null || !(view instanceof FootprintPoint)) {
			return;
		}
		FootprintPoint fp = (FootprintPoint) view;

		double[] location = fp.getLocation();

		// 按经纬度计算在旋转地图上的位置
		int x;
		int y;
		// Each value is scaled to the map, offset from the map's centre, and reduced by the radius
		// so the point's centre lands on the spot. With a 400x800 map, values 45 and 90 and radius
		// 10: x = 100 + 200 - 10 = 290, y = 200 + 400 - 10 = 590.
		x = (int) (location[0] / 180 * mapWidth) + mapWidth / 2 - fp.getRadius();
		y = (int) (location[1] / 360 * mapHeight) + mapHeight / 2 - fp.getRadius();

		FrameLayout.LayoutParams rvplp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rvplp.setMargins(x, y, 0, 0);
		view.setLayoutParams(rvplp);

		super.addView(view);
	}

	/**
	 * Uses super.removeAllViews so the map is not re-added, unlike the override above.
	 */
	public void clearMap() {
		if (mapView != null) {
			((ImageView) mapView).setImageDrawable(null);
		}
		super.removeAllViews();
	}

}
