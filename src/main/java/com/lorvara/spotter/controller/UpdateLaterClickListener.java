package com.lorvara.spotter.controller;

import android.view.View;

/** Leaves the update screen; a running download goes on. */
class UpdateLaterClickListener implements View.OnClickListener {
	private final UpdateVersionActivity activity;

	UpdateLaterClickListener(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
