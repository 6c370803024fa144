package com.lorvara.gallery.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.lorvara.gallery.util.ThreadPool;

/**
 * A picture of the MediaStore.
 */
public class ImageItem extends LocatedItem {

	/** Thumbnails are decoded to at least this many pixels on the shorter side. */
	static final int THUMBNAIL_SIZE = 200;

	@SuppressWarnings("deprecation")
	public static final String[] PROJECTION = {ImageColumns._ID, ImageColumns.TITLE, ImageColumns.MIME_TYPE,
			ImageColumns.LATITUDE, ImageColumns.LONGITUDE, ImageColumns.DATE_TAKEN, ImageColumns.DATE_ADDED,
			ImageColumns.ORIENTATION, ImageColumns.DATA, ImageColumns.SIZE, ImageColumns.BUCKET_ID,
			ImageColumns.BUCKET_DISPLAY_NAME};

	private final int rotation;

	public ImageItem(MediaUris path, ContentSource source, Cursor cursor) {
		super(path, source, cursor);
		rotation = cursor.getInt(7);
	}

	@Override
	public Uri getUri() {
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int getMediaType() {
		return MEDIA_TYPE_IMAGE;
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public ThreadPool.Job<Bitmap> requestImage(int type) {
		return new ThreadPool.Job<Bitmap>() {
			@Override
			public Bitmap run(ThreadPool.JobContext jc) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				int sample = 1;
				while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
					sample *= 2;
				}
				if (jc.isCancelled()) {
					return null;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				return BitmapFactory.decodeFile(filePath, options);
			}
		};
	}
}
