package com.lorvara.gallery.util;

import android.graphics.Bitmap;

import com.lorvara.gallery.data.MediaItem;

/**
 * Decodes the thumbnail of one media item on a ThreadPool. The tag (or target) tells the
 * callback which view asked for it.
 */
public class ThumbnailTask implements DataCallback<Bitmap> {

	private final MediaItem media;
	private final ThreadPool pool;
	private DataCallback<Bitmap> callback;
	private Object tag;
	private volatile Bitmap bitmap;

	public ThumbnailTask(MediaItem media, ThreadPool pool) {
		this.media = media;
		this.pool = pool;
	}

	public void setCallback(DataCallback<Bitmap> callback) {
		this.callback = callback;
	}

	public void start() {
		pool.submit(media.requestImage(MediaItem.TYPE_THUMBNAIL), this);
	}

	@Override
	public void onResult(AsyncResult<Bitmap> result) {
		bitmap = result.get();
		if (callback != null) {
			callback.onResult(result);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getResult() {
		return bitmap;
	}

	public MediaItem getMedia() {
		return media;
	}

	public MediaItem getKey() {
		return media;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setTarget(Object target) {
		this.tag = target;
	}

	public Object getHolder() {
		return tag;
	}
}
