/*
 * Binds one NoteImage in the post editor. inflateView looks up the caption, image, location mark
 * and cover badge, and builds the loader options and listener. It also attaches a text watcher and
 * click listener to the caption and a long-click listener to the whole row. setInfo loads a square
 * thumbnail and fills the caption. It shows the location mark from the image's coordinates and the
 * cover badge from its hidden flag.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.LocoImageLoadingListener;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.NoteImage;
import com.lorvara.spotter.DeviceUtils;

public class RecycleEditPostHolder_image extends BaseHolder {

	NoteImage image;
	boolean iscover;
	/** 文字描述 **/
	TextView notecontent;
	/** 图片 **/
	private ImageView imgview;
	private ImageLoader imageLoader;
	/** 标记是否有gps **/
	private View tvlocation;
	/**
	 * Coordinates of the bound image; both being zero is taken as having no location and hides
	 * tvlocation.
	 */
	private double imglat = 0, imglng = 0;
	private LocoImageLoadingListener imgLoadingListener;
	private DisplayImageOptions options;
	ImageView iv_cover;

	public RecycleEditPostHolder_image(View itemView) {
		super(itemView);

	}

	@Override
	public void inflateView(View inflatedView) {

		notecontent = (TextView) inflatedView.findViewById(R.id.tv_tip);
		imgview = (ImageView) inflatedView.findViewById(R.id.imageview);
		tvlocation = inflatedView.findViewById(R.id.iv_dist);

		iv_cover = (ImageView) inflatedView.findViewById(R.id.iv_cover);

		// Disk caching and integer sample-size decoding for the thumbnail load.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).build();
		imgLoadingListener = new LocoImageLoadingListener();
		imageLoader = ImageLoader.getInstance();

		notecontent.addTextChangedListener(new NoteContentWatcher(this));
		notecontent.setOnClickListener(new NoteContentClickListener(this));

		inflatedView.setOnLongClickListener(new EditPostLongClickListener(this));
	}

	@Override
	public void setInfo(Object object, int position) {
		// A null object changes nothing, so the row keeps whatever the last bind showed.
		if (object != null) {
			image = (NoteImage) object;
			// 地点
			imglat = image.getLat();
			imglng = image.getLng();
			displayimage();
			// 描述
			iscover = image.isHidden();
			notecontent.setText(image.getTitle());
			// 更新地理位置信息
			if (imglat == 0 && imglng == 0) {
				tvlocation.setVisibility(View.GONE);
			} else {
				tvlocation.setVisibility(View.VISIBLE);
			}

			// The cover badge follows isHidden(): true shows it, with the English drawable for
			// locales starting with "en".
			if (iscover) {
				if (AppPreferences.LOCALE.startsWith("en")) {
					iv_cover.setImageResource(R.drawable.cover_en);
				} else {
					iv_cover.setImageResource(R.drawable.cover);
				}
				iv_cover.setVisibility(View.VISIBLE);
			} else {
				iv_cover.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 显示图片
	 */
	private void displayimage() {

		// The image is made square at a third of the screen width, 360 x 360 px on a 1080 px
		// screen. The sizes are written into the view's existing LayoutParams before the thumbnail
		// URL is passed to the loader.
		ViewGroup.LayoutParams params = imgview.getLayoutParams();
		params.width = DeviceUtils.getScreenWidth(imgview.getContext()) / 3;
		params.height = params.width;
		String imgurl = RemoteServer.getInstance().getThumbnailUrl(image.getText());
		imageLoader.a(imgurl, imgview, options, imgLoadingListener);
	}
}
