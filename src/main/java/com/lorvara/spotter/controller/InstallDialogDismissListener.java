package com.lorvara.spotter.controller;

import android.content.DialogInterface;

/** The install dialog cancelled with back: the apk stays for a later install, the screen closes. */
class InstallDialogDismissListener implements DialogInterface.OnCancelListener {
	private final UpdateVersionActivity activity;

	InstallDialogDismissListener(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
