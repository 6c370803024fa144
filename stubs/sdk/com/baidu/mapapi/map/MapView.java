// Stand-in for the Baidu map SDK's MapView (native, not served): a plain view that draws the map's circles and markers on a ground colour, without tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Projection projection = map.getProjection();
		for (Object overlay : map.overlays) {
			if (overlay instanceof CircleOptions) {
				CircleOptions circle = (CircleOptions) overlay;
				Point p = projection.toScreenLocation(circle.center);
				float r = projection.metersToPixels(circle.radius, circle.center.latitude);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(circle.fillColor);
				canvas.drawCircle(p.x, p.y, r, paint);
				if (circle.stroke != null) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(circle.stroke.strokeWidth);
					paint.setColor(circle.stroke.color);
					canvas.drawCircle(p.x, p.y, r, paint);
				}
			} else {
				Marker marker = (Marker) overlay;
				Rect bounds = marker.bounds(projection);
				Bitmap icon = marker.icon();
				if (bounds != null)
					canvas.drawBitmap(icon, null, bounds, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			map.click(new Point((int) event.getX(), (int) event.getY()));
		return true;
	}
}
