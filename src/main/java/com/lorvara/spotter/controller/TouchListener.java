package com.lorvara.spotter.controller;

import android.view.MotionEvent;
import android.view.View;

/** Keeps touches on the update screen's background from reaching what lies below. */
class TouchListener implements View.OnTouchListener {
	private final UpdateVersionActivity activity;

	TouchListener(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return !activity.isFinishing();
	}
}
