package com.lorvara.spotter.controller;

import android.view.MotionEvent;
import android.view.View;

/** The send button: on release posts the comment from a background thread. */
class CommentTouchListener implements View.OnTouchListener {
	private final ShowTakepartCommentActivity activity;

	CommentTouchListener(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && v.isEnabled() && activity.takePart != null) {
			activity.progressDialog.show();
			new Thread(activity.updateRunnable).start();
		}
		return true;
	}
}
