package com.lorvara.spotter.controller;

import android.os.Handler;
import android.os.Message;

import com.lorvara.spotter.NetworkManager;

/** ShowtakepartActivity's handler (key 12): a change to a take-part reloads the first page. */
class TakePartHandler extends Handler {
	private final ShowtakepartActivity activity;

	TakePartHandler(ShowtakepartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.markChanged();
		activity.takePartInfo = null;
		activity.requestParams.setPage(1);
		NetworkManager.request(23, activity.requestParams, activity);
	}
}
