package com.lorvara.gallery.util;

import com.lorvara.gallery.data.MediaItem;
import com.lorvara.gallery.data.MediaList;

import java.util.ArrayList;

public class MediaListHelper {

	/** Adds up to max items of the list to out, its own items first, then those of its sub-lists. */
	public static void collectItems(MediaList list, int max, ArrayList<MediaItem> out) {
		int before = out.size();
		ArrayList<MediaItem> items = list.getItems(0, max);
		if (items != null) {
			out.addAll(items);
		}
		for (int i = 0; i < list.getSubListCount() && out.size() - before < max; i++) {
			collectItems(list.getSubList(i), max - (out.size() - before), out);
		}
	}
}
