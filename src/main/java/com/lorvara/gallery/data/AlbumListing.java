package com.lorvara.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * The device's albums: one sub-list for each MediaStore bucket (folder) that holds pictures or
 * videos that the filter accepts, newest first within a bucket.
 */
public class AlbumListing extends MediaList {

	public static final String ROOT_PATH = "/local/all";

	private final String path;
	private final MediaFilter filter;
	private final ContentSource source;
	private final ArrayList<Bucket> buckets = new ArrayList<Bucket>();

	public AlbumListing(String path, MediaFilter filter, ContentSource source) {
		this.path = path;
		this.filter = filter;
		this.source = source;
	}

	@Override
	public String getName() {
		return path;
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public ArrayList<MediaItem> getItems(int start, int count) {
		return new ArrayList<MediaItem>();
	}

	@Override
	public int getSubListCount() {
		return buckets.size();
	}

	@Override
	public MediaList getSubList(int index) {
		return buckets.get(index);
	}

	@Override
	public void reload() {
		LinkedHashMap<String, Bucket> map = new LinkedHashMap<String, Bucket>();
		ContentResolver resolver = source.getContentResolver();
		read(map, resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.PROJECTION, false);
		read(map, resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoItem.PROJECTION, true);
		buckets.clear();
		for (Bucket bucket : map.values()) {
			Collections.sort(bucket.items, new Comparator<MediaItem>() {
				@Override
				public int compare(MediaItem a, MediaItem b) {
					return Long.compare(b.getDateTaken(), a.getDateTaken());
				}
			});
			buckets.add(bucket);
		}
	}

	private void read(LinkedHashMap<String, Bucket> map, ContentResolver resolver, Uri uri, String[] projection,
			boolean video) {
		Cursor c = resolver.query(uri, projection, null, null, "datetaken desc");
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				MediaItem item = video
						? new VideoItem(MediaUris.parse("/local/video/item/" + c.getInt(LocatedItem.INDEX_ID)), source, c)
						: new ImageItem(MediaUris.parse("/local/image/item/" + c.getInt(LocatedItem.INDEX_ID)), source, c);
				if (filter != null && !filter.accept(item)) {
					continue;
				}
				String id = c.getString(LocatedItem.INDEX_BUCKET_ID);
				Bucket bucket = map.get(id);
				if (bucket == null) {
					bucket = new Bucket(c.getString(LocatedItem.INDEX_BUCKET_NAME));
					map.put(id, bucket);
				}
				bucket.items.add(item);
			}
		} finally {
			c.close();
		}
	}

	/** One album: the items of one folder. */
	static class Bucket extends MediaList {
		final String name;
		final ArrayList<MediaItem> items = new ArrayList<MediaItem>();

		Bucket(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public ArrayList<MediaItem> getItems(int start, int count) {
			int end = Math.min(items.size(), start + count);
			return new ArrayList<MediaItem>(start < end ? items.subList(start, end) : new ArrayList<MediaItem>());
		}
	}
}
