package com.lorvara.spotter.controller;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A fling to the right goes back from ShowtakepartActivity. */
class TakePartGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ShowtakepartActivity activity;

	TakePartGestureListener(ShowtakepartActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || e2.getX() - e1.getX() < 200 || Math.abs(velocityX) < 2 * Math.abs(velocityY)) return false;
		activity.onBackPressed();
		return true;
	}
}
