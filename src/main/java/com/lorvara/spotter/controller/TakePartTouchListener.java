package com.lorvara.spotter.controller;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lorvara.spotter.R;

/** A tap on ShowtakepartActivity's title scrolls the list back to the top. */
class TakePartTouchListener implements View.OnTouchListener {
	private final ShowtakepartActivity activity;

	TakePartTouchListener(ShowtakepartActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			((RecyclerView) activity.findViewById(R.id.xrcshownote)).smoothScrollToPosition(0);
		return true;
	}
}
