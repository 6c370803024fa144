package com.lorvara.gallery.data;

import android.database.Cursor;

/**
 * A media item read from a MediaStore row, with its file and the place it was taken. The
 * projections of ImageItem and VideoItem share the column order read here.
 */
public abstract class LocatedItem extends MediaItem {

	static final int INDEX_ID = 0;
	static final int INDEX_CAPTION = 1;
	static final int INDEX_LATITUDE = 3;
	static final int INDEX_LONGITUDE = 4;
	static final int INDEX_DATE_TAKEN = 5;
	static final int INDEX_DATE_ADDED = 6;
	static final int INDEX_DATA = 8;
	static final int INDEX_SIZE = 9;
	static final int INDEX_BUCKET_ID = 10;
	static final int INDEX_BUCKET_NAME = 11;

	public int id;
	public String caption;
	public String filePath;
	public double latitude;
	public double longitude;
	public long dateTakenInMs;
	public long fileSize;

	protected LocatedItem(MediaUris path, ContentSource source, Cursor cursor) {
		super(path, source);
		id = cursor.getInt(INDEX_ID);
		caption = cursor.getString(INDEX_CAPTION);
		latitude = cursor.getDouble(INDEX_LATITUDE);
		longitude = cursor.getDouble(INDEX_LONGITUDE);
		dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);
		if (dateTakenInMs == 0) {
			dateTakenInMs = cursor.getLong(INDEX_DATE_ADDED) * 1000;
		}
		filePath = cursor.getString(INDEX_DATA);
		fileSize = cursor.getLong(INDEX_SIZE);
	}

	@Override
	public String getName() {
		return caption;
	}

	@Override
	public long getSize() {
		return fileSize;
	}

	@Override
	public long getDateTaken() {
		return dateTakenInMs;
	}
}
