package com.lorvara.gallery.data;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lorvara.gallery.util.ThreadPool;

/**
 * One picture or video of the device, named by its path.
 */
public abstract class MediaItem {

	public static final int MEDIA_TYPE_IMAGE = 2;
	public static final int MEDIA_TYPE_VIDEO = 4;
	/** requestImage type of a small square-ish thumbnail. */
	public static final int TYPE_THUMBNAIL = 2;

	protected final MediaUris path;
	protected final ContentSource source;

	protected MediaItem(MediaUris path, ContentSource source) {
		this.path = path;
		this.source = source;
	}

	public MediaUris getPath() {
		return path;
	}

	/** The content:// uri of the item in the MediaStore. */
	public abstract Uri getUri();

	public abstract int getMediaType();

	public abstract String getName();

	/** Size of the file in bytes. */
	public abstract long getSize();

	/** Time the item was taken, in milliseconds. */
	public abstract long getDateTaken();

	/** Clockwise turn in degrees that shows the item upright. */
	public int getRotation() {
		return 0;
	}

	/** A job that decodes the item's image of the given type. */
	public abstract ThreadPool.Job<Bitmap> requestImage(int type);

	@Override
	public boolean equals(Object o) {
		return o instanceof MediaItem && path.equals(((MediaItem) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
