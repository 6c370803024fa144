package com.lorvara.spotter.controller;

import android.os.Message;
import android.support.v7.widget.RecyclerView;

/** Asks the loader for the next page of comments when the list is scrolled to its end. */
class CommentScrollListener extends RecyclerView.OnScrollListener {
	private final ShowTakepartCommentActivity activity;
	private final RecyclerView recyclerView;

	CommentScrollListener(ShowTakepartCommentActivity activity, RecyclerView recyclerView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
	}

	@Override
	public void onScrolled(RecyclerView rv, int dx, int dy) {
		ShowTakepartCommentActivity a = activity;
		if (dy <= 0 || recyclerView.canScrollVertically(1) || !a.hasMore || a.workHandler == null
				|| a.workHandler.hasMessages(CommentLoadRunnable.LOAD)) return;
		a.pendingLoad++;
		Message.obtain(a.workHandler, CommentLoadRunnable.LOAD).sendToTarget();
	}
}
