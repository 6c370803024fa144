package com.lorvara.spotter.controller;

import android.view.MotionEvent;
import android.view.View;

/** The delete button: clears the comment being written. */
class CommentDeleteTouchListener implements View.OnTouchListener {
	private final ShowTakepartCommentActivity activity;

	CommentDeleteTouchListener(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) activity.commentEdit.setText("");
		return true;
	}
}
