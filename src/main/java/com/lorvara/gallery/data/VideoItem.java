package com.lorvara.gallery.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import com.lorvara.gallery.util.ThreadPool;

/**
 * A video of the MediaStore.
 */
public class VideoItem extends LocatedItem {

	@SuppressWarnings("deprecation")
	public static final String[] PROJECTION = {VideoColumns._ID, VideoColumns.TITLE, VideoColumns.MIME_TYPE,
			VideoColumns.LATITUDE, VideoColumns.LONGITUDE, VideoColumns.DATE_TAKEN, VideoColumns.DATE_ADDED,
			VideoColumns.DURATION, VideoColumns.DATA, VideoColumns.SIZE, VideoColumns.BUCKET_ID,
			VideoColumns.BUCKET_DISPLAY_NAME};

	/** Length in milliseconds. */
	public int duration;

	public VideoItem(MediaUris path, ContentSource source, Cursor cursor) {
		super(path, source, cursor);
		duration = cursor.getInt(7);
	}

	@Override
	public Uri getUri() {
		return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int getMediaType() {
		return MEDIA_TYPE_VIDEO;
	}

	@Override
	@SuppressWarnings("deprecation")
	public ThreadPool.Job<Bitmap> requestImage(int type) {
		return new ThreadPool.Job<Bitmap>() {
			@Override
			public Bitmap run(ThreadPool.JobContext jc) {
				return jc.isCancelled() ? null
						: ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
			}
		};
	}
}
