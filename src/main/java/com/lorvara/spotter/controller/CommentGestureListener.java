package com.lorvara.spotter.controller;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A fling to the right closes ShowTakepartCommentActivity. */
class CommentGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ShowTakepartCommentActivity activity;

	CommentGestureListener(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || e2.getX() - e1.getX() < 200 || Math.abs(velocityX) < 2 * Math.abs(velocityY)) return false;
		activity.finish();
		return true;
	}
}
