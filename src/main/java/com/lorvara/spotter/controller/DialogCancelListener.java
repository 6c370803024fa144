package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** Cancelling GroupInfoAddActivity's wait drops the operations not yet sent. */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final GroupInfoAddActivity activity;

	DialogCancelListener(GroupInfoAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.workHandler != null) activity.workHandler.removeCallbacksAndMessages(null);
	}
}
