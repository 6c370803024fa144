package com.lorvara.gallery.util;

/**
 * The pending result of a job submitted to a ThreadPool.
 */
public interface AsyncResult<T> {

	/** Asks the job to stop; it sees this through JobContext.isCancelled. */
	void cancel();

	boolean isCancelled();

	boolean isDone();

	/** Waits for the job and returns its result, null when it was cancelled or failed. */
	T get();
}
