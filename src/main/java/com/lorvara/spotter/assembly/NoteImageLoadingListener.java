package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * When a NoteImageHolder's full image runs out of memory, loads it once more at 400x400.
 */
class NoteImageLoadingListener extends SimpleImageLoadingListener {
	final NoteImageHolder holder;

	NoteImageLoadingListener(NoteImageHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (failReason != null && failReason.getType() == FailReason.FailType.OUT_OF_MEMORY && view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(imageUri, new ImageViewAware((ImageView) view), holder.options, new ImageSize(400, 400), null, null);
		}
	}
}
