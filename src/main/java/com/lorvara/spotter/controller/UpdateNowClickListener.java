package com.lorvara.spotter.controller;

import android.view.View;

/** Starts the download, or shows its progress when one is already running. */
class UpdateNowClickListener implements View.OnClickListener {
	private final UpdateVersionActivity activity;

	UpdateNowClickListener(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!UpdateVersionActivity.isDownloading) activity.startDownload();
		else if (activity.progressDialog != null) activity.progressDialog.show();
	}
}
