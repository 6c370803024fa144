package com.lorvara.spotter.controller;

import android.view.MotionEvent;
import android.view.View;

/** The bar's back button: closes the comments on release. */
class CommentBackTouchListener implements View.OnTouchListener {
	private final ShowTakepartCommentActivity activity;

	CommentBackTouchListener(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) activity.finish();
		return true;
	}
}
