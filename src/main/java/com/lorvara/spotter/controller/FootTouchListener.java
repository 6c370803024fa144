package com.lorvara.spotter.controller;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/** ShowFootViewActivity's share button: on release shares the footprint summary as text. */
class FootTouchListener implements View.OnTouchListener {
	private final ShowFootViewActivity activity;

	FootTouchListener(ShowFootViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && activity.profile != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, activity.profile.getRegion() + " " + activity.footTipsView.getText());
			activity.startActivity(Intent.createChooser(intent, null));
		}
		return true;
	}
}
