package com.lorvara.spotter.datacenter;

import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.gallery.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Submits upload jobs to its own pool, keeps each job's pending result in tasks and reports
 * progress to a listener. Every finished job arrives in onResult, which raises completedCount,
 * reports the item, and reports that all are done once the count reaches the number of tasks.
 * Resubmitting a job whose result is already held reuses that result, so failed entries must be
 * removed first for a retry to upload again.
 */
public class UploadManager implements DataCallback<PhotoItem> {

    ThreadPool threadPool;

    List<AsyncResult<PhotoItem>> tasks;

    /**
     * This is counted by callbacks, not by scanning tasks, and the remove methods reset it to the
     * list size.
     */
    int completedCount = 0;

    UploadListener listener;

    public UploadManager() {
        threadPool = new ThreadPool(1, 1);
        tasks = new ArrayList<>();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Only finished tasks are searched, and the first matching item wins, even if that item
     * carries an error code.
     */
    private PhotoItem findResult(UploadJob job) {
        PhotoItem ret;
        if (job != null) {
            ret = null;
            for (AsyncResult<PhotoItem> result : tasks) {
                if (result.isDone()) {
                    PhotoItem item = result.get();
                    if (job.matches(item)) {
                        ret = item;
                        break;
                    }
                }
            }
        } else {
            ret = null;
        }
        return ret;
    }

    public void removeFailed() {
        if (tasks != null) {
            // Walks backwards, so removing index i does not shift the entries still to be visited.
            int i = tasks.size() - 1;
            for (; i >= 0; i--) {
                AsyncResult<PhotoItem> task = tasks.get(i);
                // Drops finished tasks that have no item or a non-zero error code, so the next
                // submit of that job uploads again.
                if (task.isDone() && (task.get() == null
                        || task.get().getErrorCode() != 0)) {
                    tasks.remove(i);
                }
            }

            // Every task that is left counts as completed, including any that are still running.
            completedCount = tasks.size();
        } else {
            completedCount = 0;
        }
    }

    public void removeCancelledOrEmpty() {
        if (tasks != null) {
            int i = tasks.size() - 1;
            for (; i >= 0; i--) {
                AsyncResult<PhotoItem> task = tasks.get(i);
                // Unlike removeFailed, this keeps finished items that carry an error code.
                if (task.isCancelled() || (task.isDone() && task.get() == null)) {
                    tasks.remove(i);
                }
            }
            completedCount = tasks.size();
        } else {
            completedCount = 0;
        }
    }

    public void shutdown() {
        cancelAll();
        if (tasks != null) {
            tasks.clear();
        }
        completedCount = 0;

        if (threadPool != null) {
            threadPool.shutdown();
        }
    }

    public void submit(UploadJob job) {
        if (job != null) {
            // When a finished task already matches, the listener gets its item at once with the
            // current count, and nothing new is queued.
            PhotoItem ret = findResult(job);
            if (ret == null) {
                // The manager itself is the callback, so completion lands in onResult.
                tasks.add(threadPool.submit(job, this));
            } else if (listener != null) {
                listener.onItemDone(ret, completedCount);
            }
        }
    }

    public void cancelAll() {
        if (tasks != null) {
            for (AsyncResult<PhotoItem> task : tasks) {
                task.cancel();
            }
        }
    }

    public boolean hasPendingResults() {
        // True while the callbacks have not caught up with the number of tasks. An empty list
        // gives false.
        return tasks != null && completedCount != tasks.size() && tasks.size() > 0;
    }

    public boolean hasFailures() {
        if (tasks != null) {
            for (AsyncResult<PhotoItem> task : tasks) {
                // Results with an error code don't count here: only cancelled tasks, or finished
                // tasks without an item, do.
                if (task.isCancelled() || (task.isDone()
                        && task.get() == null)) {
                    return true;
                }
            }
        }

        return false;
    }

    public int getTaskCount() {
        return tasks != null ? tasks.size() : 0;
    }

    public int getCompletedCount() {
        int count = 0;
        if (tasks != null) {
            for (AsyncResult<PhotoItem> task : tasks) {
                if (task.isDone() && task.get() != null) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onResult(AsyncResult<PhotoItem> asyncResult) {
        // Example: with three tasks, the third callback makes the count 3, and onAllDone follows
        // onItemDone.
        completedCount++;

        if (listener != null) {
            listener.onItemDone(asyncResult.get(), completedCount);
        }

        if (tasks != null && completedCount == tasks.size() && listener != null) {
            listener.onAllDone();
        }
    }

    public interface UploadListener {
        void onItemDone(PhotoItem item, int done);

        void onAllDone();
    }
}
