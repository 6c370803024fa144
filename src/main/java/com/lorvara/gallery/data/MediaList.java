package com.lorvara.gallery.data;

import java.util.ArrayList;

/**
 * A named set of media items that may hold further sets, such as an album or the list of albums.
 */
public abstract class MediaList {

	public abstract String getName();

	/** Number of items of this list itself, sub-lists not counted. */
	public abstract int getItemCount();

	/** Up to count items from start on. */
	public abstract ArrayList<MediaItem> getItems(int start, int count);

	public int getSubListCount() {
		return 0;
	}

	public MediaList getSubList(int index) {
		return null;
	}

	/** Reads the content anew. */
	public void reload() {
	}
}
