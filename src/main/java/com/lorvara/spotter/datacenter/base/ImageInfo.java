package com.lorvara.spotter.datacenter.base;

/**
 * An image of a note: getText is its path or key, which also serves as its id for URLs.
 */
public interface ImageInfo {
	String getText();

	default String getId() { return getText(); }
}
