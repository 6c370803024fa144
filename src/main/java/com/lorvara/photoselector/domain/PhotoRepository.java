package com.lorvara.photoselector.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvara.gallery.data.ContentSource;
import com.lorvara.gallery.data.MediaList;
import com.lorvara.photoselector.loader.MediaLoader;
import com.lorvara.photoselector.model.Album;
import com.lorvara.photoselector.model.PhotoItem;

import java.util.Collections;
import java.util.List;

/**
 * Loads the device's photos and albums through a MediaLoader on a worker thread and hands them to
 * the callback on the main thread.
 */
public class PhotoRepository {

	public interface AlbumsCallback {
		void onAlbumsLoaded(List<Album> albums);
	}

	public interface PhotosCallback {
		void onPhotosLoaded(List<PhotoItem> photos);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaLoader loader;

	public PhotoRepository(Context context, ContentSource source) {
		loader = new MediaLoader(context, source);
	}

	public void loadAlbums(final AlbumsCallback callback) {
		new Thread() {
			@Override
			public void run() {
				final List<Album> albums = loader.queryAlbums(null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onAlbumsLoaded(albums);
					}
				});
			}
		}.start();
	}

	/** All photos, newest first; videos too unless onlyImage. */
	public void loadPhotos(PhotosCallback callback, final boolean onlyImage) {
		load(callback, new Query() {
			public List<PhotoItem> run() {
				return loader.queryAll(onlyImage);
			}
		});
	}

	/** Photos taken within 1000 meters of the place. */
	public void loadNearbyPhotos(final double latitude, final double longitude, PhotosCallback callback) {
		load(callback, new Query() {
			public List<PhotoItem> run() {
				return loader.queryNearby(latitude, longitude);
			}
		});
	}

	/** All photos in PhotoItem sort mode sortType around the place (1, 2: by distance; 3, 4: by time). */
	public void loadLocatedPhotos(final int sortType, final double latitude, final double longitude,
			PhotosCallback callback) {
		load(callback, new Query() {
			public List<PhotoItem> run() {
				return sort(loader.queryAll(false), sortType, latitude, longitude);
			}
		});
	}

	public void loadAlbumPhotos(final MediaList album, PhotosCallback callback) {
		load(callback, new Query() {
			public List<PhotoItem> run() {
				return loader.toPhotoItems(album);
			}
		});
	}

	public void loadAlbumPhotos(final int sortType, final MediaList album, final double latitude,
			final double longitude, PhotosCallback callback) {
		load(callback, new Query() {
			public List<PhotoItem> run() {
				return sort(loader.toPhotoItems(album), sortType, latitude, longitude);
			}
		});
	}

	public void release() {
		if (loader != null) {
			loader.release();
		}
	}

	private static List<PhotoItem> sort(List<PhotoItem> photos, int sortType, double latitude, double longitude) {
		synchronized (PhotoItem.class) {
			PhotoItem.sortMode = sortType;
			PhotoItem.referenceLat = latitude;
			PhotoItem.referenceLng = longitude;
			Collections.sort(photos);
		}
		return photos;
	}

	private interface Query {
		List<PhotoItem> run();
	}

	private void load(final PhotosCallback callback, final Query query) {
		new Thread() {
			@Override
			public void run() {
				final List<PhotoItem> photos = query.run();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onPhotosLoaded(photos);
					}
				});
			}
		}.start();
	}
}
