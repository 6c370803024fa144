package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** The install dialog's cancel button: drops the downloaded apk and leaves the screen. */
class CancelInstallListener implements DialogInterface.OnClickListener {
	private final UpdateVersionActivity activity;

	CancelInstallListener(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteApk();
		activity.finish();
	}
}
