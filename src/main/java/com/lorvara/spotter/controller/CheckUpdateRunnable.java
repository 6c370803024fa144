package com.lorvara.spotter.controller;

import com.lorvara.spotter.datacenter.VersionInfo;
import com.lorvara.spotter.datacenter.UpdateRequest;
import com.lorvara.spotter.http.HttpUtil;

import org.json.JSONObject;

/** Asks the server for the latest version off the main thread; the result goes to the handler. */
class CheckUpdateRunnable implements Runnable {
	private final UpdateVersionActivity activity;

	CheckUpdateRunnable(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		VersionInfo version = null;
		try {
			String json = HttpUtil.get(new UpdateRequest().getRequestUrl());
			version = new VersionInfo();
			version.parseJson(new JSONObject(json));
			if (version.hasError()) version = null;
		} catch (Exception e) {
			version = null;
		}
		activity.updateInfo = version;
		activity.handler.sendEmptyMessage(UpdateHandler.CHECKED);
	}
}
