package com.lorvara.spotter.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvara.spotter.http.HttpUtil;

import org.json.JSONObject;

/**
 * GroupInfoAddActivity's worker thread: a looper whose handler sends the group operation that
 * msg.obj holds (its url) and hands the reply text to the main handler as GroupInfoHandler.DONE.
 */
class GroupInfoLoader implements Runnable {
	private final GroupInfoAddActivity activity;

	GroupInfoLoader(GroupInfoAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Looper.prepare();
		activity.workHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String reply = HttpUtil.get((String) msg.obj);
				int errno = -1;
				try {
					errno = new JSONObject(reply).optInt("errno", -1);
				} catch (Exception e) {
				}
				activity.mainHandler.obtainMessage(GroupInfoHandler.DONE, errno, 0).sendToTarget();
			}
		};
		Looper.loop();
	}
}
