package com.lorvara.gallery.data;

/**
 * Chooses which media an AlbumListing takes in.
 */
public interface MediaFilter {
	boolean accept(MediaItem item);
}
