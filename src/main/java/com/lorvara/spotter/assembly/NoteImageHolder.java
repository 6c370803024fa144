/*
 * Binds one NoteImage to a list row whose image and image parent are squares as wide as the
 * screen. inflateView looks up the child views, sizes them and wires the click listeners; setInfo
 * then fills the time, title and location labels and starts the image load. setInfo stores the
 * item and its position in info and pos, and the image click listener reads both from there. While
 * the full image is missing from the disk cache, a thumbnail already held in the memory cache is
 * shown first.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.NoteImage;
import com.lorvara.util.DateUtils;
import com.lorvara.util.CoordTransform;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.util.StringUtil;

import java.util.Date;

public class NoteImageHolder extends BaseHolder {
	public static int LayoutRes = R.layout.item_noteimage;

	TextView tv_description;
	ImageTextView tv_landmark;
	ImageTextView tv_time;
	View moreView;
	/**
	 * Item bound by the latest setInfo, read with pos by NoteImageClickListener; before any
	 * setInfo a click passes null.
	 */
	NoteImage info;

	View maskView;
	int pos;

	public NoteImageHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void inflateView(View inflatedView) {
		imageView = (ImageView) inflatedView.findViewById(R.id.imageview);

		moreView = inflatedView.findViewById(R.id.iv_info);
		maskView = inflatedView.findViewById(R.id.layout_mask);
		tv_description = (TextView) inflatedView
				.findViewById(R.id.tv_description);
		tv_landmark = (ImageTextView) inflatedView.findViewById(R.id.tv_landmark);
		tv_time = (ImageTextView) inflatedView.findViewById(R.id.tv_time);

		imageView.setOnClickListener(new NoteImageClickListener(this));

		// The image and its parent both get width and height equal to the screen width, so on a
		// 1080 px wide screen each becomes 1080 x 1080 px.
		int screenW = DeviceUtils.getScreenWidth(inflatedView
				.getContext());
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = screenW;
		params.height = screenW / 1;
		imageView.setLayoutParams(params);
		params = ((View) imageView.getParent()).getLayoutParams();
		params.width = screenW;
		params.height = screenW / 1;
		((View) imageView.getParent()).setLayoutParams(params);

		if (moreView != null) {
			moreView.setOnClickListener(new NoteImageMoreClickListener(this));
		}

	}

	/**
	 * Disk caching here is what lets a later setInfo find the full image in the disk cache and
	 * skip the thumbnail lookup.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

	@Override
	public void setInfo(Object object, int position) {
		pos = position;
		info = (NoteImage) object;

		if (maskView != null) {
			maskView.setVisibility(View.GONE);
		}

		// A create time of 0 hides the label. Any other value is read as seconds and multiplied by
		// the long literal 1000L, so the product is computed as a long; a value of 1 becomes 1000
		// ms.
		if (info.getCreateTime() != 0) {
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(DateUtils.formatDate(new Date(info.getCreateTime() * 1000L)));
		} else {
			tv_time.setVisibility(View.GONE);
		}

		if (StringUtil.isNotEmpty(info.getTitle())) {
			tv_description.setText(info.getTitle());
			tv_description.setVisibility(View.VISIBLE);
		} else {
			tv_description.setVisibility(View.GONE);
		}

		if (StringUtil.isNotEmpty(info.getDisplayLocation())) {
			tv_landmark.setText(info.getDisplayLocation());
			tv_landmark.setVisibility(View.VISIBLE);
		} else {
			tv_landmark.setVisibility(View.GONE);
		}

		// The full image and its thumbnail are both addressed by info.getText(), which
		// RemoteServer turns into the two URLs.
		String imageUrl = RemoteServer.getInstance().getImageUrl(info.getText());
		Object cacheImage = ImageLoader.getInstance().getDiskCache()
				.get(imageUrl);
		// while the full image is not cached, show a cached thumbnail if there is one
		if (cacheImage == null) {
			String thumbUrl = RemoteServer.getInstance().getThumbnailUrl(
					info.getText());
			int baseSide = CoordTransform.dpToPx(50, imageView.getContext());
			// The memory-cache key joins the thumbnail URL with a 50 dp square size, so only a
			// thumbnail cached under that same size is found here.
			String key = com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(thumbUrl, new com.nostra13.universalimageloader.core.assist.ImageSize(baseSide, baseSide));
			Bitmap cached = ImageLoader.getInstance().getMemoryCache()
					.get(key);
			if (cached != null) {
				imageView.setImageBitmap(cached);
			}
		}

		// The load runs whether or not a cached thumbnail was shown, decodes towards an 800 x 800
		// target, and reports to NoteImageLoadingListener.
		ImageLoader
				.getInstance()
				.displayImage(imageUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView), options,
						new com.nostra13.universalimageloader.core.assist.ImageSize(800, 800),
						new NoteImageLoadingListener(this), null);

	}

	@Override
	public void onDetached() {
		super.onDetached();
		// Drops the view's reference to the bitmap while the row is detached; the next setInfo
		// starts a fresh load.
		imageView.setImageBitmap(null);
	}

	/** Hands a click on the image on to the holder's click listener, with the bound image and position. */
	static class NoteImageClickListener implements View.OnClickListener {
		final NoteImageHolder holder;

		NoteImageClickListener(NoteImageHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Does nothing if no clickListener has been set.
			if (holder.clickListener != null) holder.clickListener.onItemClick(v, holder.info, holder.pos);
		}
	}
}
