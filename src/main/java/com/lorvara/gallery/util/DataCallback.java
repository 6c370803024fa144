package com.lorvara.gallery.util;

/**
 * Told on the worker thread when a submitted job has ended.
 */
public interface DataCallback<T> {
	void onResult(AsyncResult<T> result);
}
