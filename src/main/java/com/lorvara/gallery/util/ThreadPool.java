package com.lorvara.gallery.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on an executor; each submit gives an AsyncResult and, when done, hands it to the
 * callback.
 */
public class ThreadPool {

	public interface Job<T> {
		T run(JobContext jc);
	}

	public interface JobContext {
		boolean isCancelled();
	}

	private final ThreadPoolExecutor executor;

	public ThreadPool() {
		this(4, 8);
	}

	public ThreadPool(int coreSize, int maxSize) {
		executor = new ThreadPoolExecutor(coreSize, maxSize, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public <T> AsyncResult<T> submit(Job<T> job, DataCallback<T> callback) {
		Worker<T> w = new Worker<T>(job, callback);
		executor.execute(w);
		return w;
	}

	public <T> AsyncResult<T> submit(Job<T> job) {
		return submit(job, null);
	}

	public void shutdown() {
		executor.shutdown();
	}

	private static class Worker<T> implements Runnable, AsyncResult<T>, JobContext {
		private final Job<T> job;
		private final DataCallback<T> callback;
		private volatile boolean cancelled;
		private boolean done;
		private T result;

		Worker(Job<T> job, DataCallback<T> callback) {
			this.job = job;
			this.callback = callback;
		}

		@Override
		public void run() {
			T r = null;
			if (!cancelled) {
				try {
					r = job.run(this);
				} catch (Throwable t) {
					r = null;
				}
			}
			synchronized (this) {
				result = r;
				done = true;
				notifyAll();
			}
			if (callback != null) {
				callback.onResult(this);
			}
		}

		@Override
		public void cancel() {
			cancelled = true;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public synchronized boolean isDone() {
			return done;
		}

		@Override
		public synchronized T get() {
			while (!done) {
				try {
					wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return result;
		}
	}
}
