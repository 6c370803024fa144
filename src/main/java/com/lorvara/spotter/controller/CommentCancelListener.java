package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** Cancelling ShowTakepartCommentActivity's wait drops the work not yet done. */
class CommentCancelListener implements DialogInterface.OnCancelListener {
	private final ShowTakepartCommentActivity activity;

	CommentCancelListener(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.workHandler != null) activity.workHandler.removeCallbacksAndMessages(null);
	}
}
