package com.lorvara.spotter.controller;

import android.view.MotionEvent;
import android.view.View;

/** The cross beside "@name": drops the reply target, so the comment goes to the take-part. */
class CommentCancelTouchListener implements View.OnTouchListener {
	private final ShowTakepartCommentActivity activity;

	CommentCancelTouchListener(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.atPersonName = "";
			activity.atPersonId = "";
			activity.setAtPerson(null, 0, false);
		}
		return true;
	}
}
