package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** The progress dialog's cancel button: stops the download. */
class CancelDownloadListener implements DialogInterface.OnClickListener {
	private final UpdateVersionActivity activity;

	CancelDownloadListener(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cancelFlag[0] = true;
	}
}
