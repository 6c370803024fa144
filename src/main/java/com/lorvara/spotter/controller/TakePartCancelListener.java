package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** Cancelling ShowtakepartActivity's wait leaves the screen. */
class TakePartCancelListener implements DialogInterface.OnCancelListener {
	private final ShowtakepartActivity activity;

	TakePartCancelListener(ShowtakepartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onBackPressed();
	}
}
