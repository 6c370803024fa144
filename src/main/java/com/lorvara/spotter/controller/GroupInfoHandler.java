package com.lorvara.spotter.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lorvara.spotter.R;
import com.lorvara.util.HandlerRegistry;

/** GroupInfoAddActivity's main-thread handler: errno 0 closes with RESULT_OK, else a toast. */
class GroupInfoHandler extends Handler {
	static final int DONE = 1;
	private final GroupInfoAddActivity activity;

	GroupInfoHandler(GroupInfoAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		if (msg.arg1 == 0) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			HandlerRegistry.showToast(activity, activity.getString(R.string.str_opterror));
		}
	}
}
