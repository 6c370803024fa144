package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** The install dialog's install button. */
class InstallClickListener implements DialogInterface.OnClickListener {
	private final UpdateVersionActivity activity;

	InstallClickListener(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.installApk();
	}
}
