package com.lorvara.gallery.data;

/**
 * The path that names a media item inside the gallery, such as "/local/image/item/12". It is the
 * item's key in caches.
 */
public class MediaUris {

	private final String path;

	private MediaUris(String path) {
		this.path = path;
	}

	public static MediaUris parse(String path) {
		return new MediaUris(path);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MediaUris && path.equals(((MediaUris) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path;
	}
}
