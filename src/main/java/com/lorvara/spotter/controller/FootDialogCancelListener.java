package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** Cancelling the wait for the footprints leaves ShowFootViewActivity, which has nothing to show. */
class FootDialogCancelListener implements DialogInterface.OnCancelListener {
	private final ShowFootViewActivity activity;

	FootDialogCancelListener(ShowFootViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
