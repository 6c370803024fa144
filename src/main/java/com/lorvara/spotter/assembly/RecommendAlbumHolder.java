/*
 * Binds one StickInfo album as a grid cell. inflateView looks up the views, wires click,
 * long-click and read listeners, applies a font asset to the name and sizes the cell from half the
 * screen width. setInfo shows a localized placeholder with a deleted tip when the status is
 * non-zero. Otherwise it fills the count, landmark, view label and summary and loads the cover
 * thumbnail. Anything other than a StickInfo makes the cell invisible.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.StickInfo;
import com.lorvara.util.CoordTransform;
import com.lorvara.spotter.DeviceUtils;

public class RecommendAlbumHolder extends BaseHolder {
	public static int LayoutRes = R.layout.item_recommendalbum;
	View maskView;
	TextView tv_description;
	TextView tv_num, tv_name, tv_tip;
	View tv_read;

	/**
	 * The bound album, or null after setInfo receives anything that is not a StickInfo.
	 */
	StickInfo stick;

	int pos;
	View rootView;

	public RecommendAlbumHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void inflateView(View inflatedView) {
		rootView = inflatedView;
		imageView = (ImageView) inflatedView.findViewById(R.id.imageview);
		tv_num = (TextView) inflatedView.findViewById(R.id.tv_num);
		tv_name = (TextView) inflatedView.findViewById(R.id.tv_name);
		imageView.setOnClickListener(new AlbumImageClickListener(this));
		
		imageView.setOnLongClickListener(new AlbumImageLongClickListener(this));

		maskView = (View) inflatedView.findViewById(R.id.layout_mask);
		tv_description = (TextView) inflatedView
				.findViewById(R.id.tv_description);
		tv_tip = (TextView) inflatedView.findViewById(R.id.tv_tip);
		tv_read = inflatedView.findViewById(R.id.layout_bottom);
		tv_read.setOnClickListener(new AlbumReadClickListener(this));
		// The typeface is read from the app's assets on every inflate and applied to tv_name,
		// whose text setInfo begins with the fa_map_marker string.
		Typeface tf = Typeface.createFromAsset(tv_name.getContext()
				.getAssets(), "fontawesome-webfont.ttf");
		tv_name.setTypeface(tf);

		int screenW = DeviceUtils.getScreenWidth(inflatedView.getContext()) / 2;
		setImageViewWidth(screenW);
	}

	/**
	 * The image and its parent get the given width and a height 20 dp taller. On a 1080 px screen
	 * the width is 540 px, and where 20 dp is 60 px the height is 600 px.
	 */
	public void setImageViewWidth(int screenW) {
		int imageH = screenW;
		imageH = imageH + CoordTransform.dpToPx(20, rootView.getContext());

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = screenW;
		params.height = imageH;
		imageView.setLayoutParams(params);
		params = ((View) imageView.getParent()).getLayoutParams();
		params.width = screenW;
		params.height = imageH;
		((View) imageView.getParent()).setLayoutParams(params);
	}

	@Override
	public void setInfo(Object object, int position) {
		if (object instanceof StickInfo) {
			rootView.setVisibility(View.VISIBLE);
			stick = (StickInfo) object;

			// Any non-zero status counts as deleted. Locales starting with "en" get the English
			// placeholder and all others the other drawable, while the count, name, description
			// and mask are cleared or hidden.
			if (stick.getStatus() != 0) {
				releaseImage();
				if (AppPreferences.LOCALE.startsWith("en"))
					imageView.setImageResource(R.drawable.error404_en);
				else
					imageView.setImageResource(R.drawable.error404_ch);
				tv_num.setVisibility(View.GONE);
				tv_name.setText("");
				tv_description.setText("");
				tv_tip.setText(tv_tip.getContext().getString(R.string.deleted));
				tv_tip.setVisibility(View.VISIBLE);
				maskView.setVisibility(View.GONE);
			} else {
				tv_num.setText(stick.getPicNumText());
				tv_num.setVisibility(View.VISIBLE);
				if (stick.isFlagged()) {
					maskView.setVisibility(View.VISIBLE);
				} else {
					maskView.setVisibility(View.GONE);
				}

				tv_name.setText(tv_name.getContext().getString(R.string.fa_map_marker)+" " + stick.getLandmark());
				tv_tip.setText(stick.formatPvLabel(tv_tip.getContext()));
				tv_description.setText(stick.getNoteSummary());
				// Cancelling first stops a load started for an earlier item on this reused view
				// from landing after the new one.
				ImageLoader.getInstance().cancelDisplayTask(imageView);
				ImageLoader
						.getInstance()
						.displayImage(
								RemoteServer.getInstance().getThumbnailUrl(
										stick.getNoteCoverUrl()),
								new ImageViewAware(imageView),options, imageSize, null, null);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so a module with fewer
			// albums than cells keeps its layout.
			rootView.setVisibility(View.INVISIBLE);
			stick = null;
			releaseImage();
			imageView.setImageBitmap(null);
		}
	}

	/**
	 * Shows transparent while loading and on failure, and decodes with an integer sample size.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.transparent)
			.showImageOnFail(R.color.transparent).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * Target decode size passed to every thumbnail load in setInfo.
	 */
	com.nostra13.universalimageloader.core.assist.ImageSize imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(480, 480);

	@Override
	public void onDetached() {
		super.onDetached();
		imageView.setImageBitmap(null);
	}
}
