package com.lorvara.spotter.controller;

import android.view.View;

import com.lorvara.spotter.datacenter.GroupOperation;
import com.lorvara.spotter.datacenter.UserBase;

/** GroupInfoAddActivity's done button: adds the checked candidates to the group (action 3). */
class ConfirmClickListener implements View.OnClickListener {
	private final GroupInfoAddActivity activity;

	ConfirmClickListener(GroupInfoAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String urids = "";
		for (UserBase user : activity.candidates) {
			if (user.isChecked()) urids += (urids.length() > 0 ? "," : "") + user.getUserIdStr();
		}
		if (urids.length() == 0 || activity.workHandler == null) return;
		GroupOperation operation = new GroupOperation();
		operation.setAction(3);
		operation.setGroup(activity.group);
		operation.setUserIds(urids);
		activity.progressDialog.show();
		activity.workHandler.obtainMessage(0, operation.getRequestUrl()).sendToTarget();
	}
}
