package com.lorvara.spotter.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvara.spotter.R;

/** UpdateVersionActivity's main-thread handler: the check result, download progress and end. */
class UpdateHandler extends Handler {
	static final int INSTALL_FAILED = 4700, CHECKED = 4701, PROGRESS = 4702, DOWNLOADED = 4703, DOWNLOAD_FAILED = 4704;
	private final UpdateVersionActivity activity;

	UpdateHandler(UpdateVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		UpdateVersionActivity a = activity;
		switch (msg.what) {
			case CHECKED:
				if (a.updateInfo == null) {
					a.statusView.setText(a.getString(R.string.neterror));
				} else if (a.updateInfo.hasNewerVersion()) {
					a.statusView.setText(a.getString(R.string.HasNewVersion) + ":" + a.updateInfo.getVersion());
					a.descriptionView.setText(a.updateInfo.getDescription());
					a.updateNowButton.setVisibility(View.VISIBLE);
					a.updateLaterButton.setVisibility(View.VISIBLE);
				} else {
					a.statusView.setText("已是最新版本");
				}
				break;
			case PROGRESS:
				if (a.progressDialog != null) a.progressDialog.setProgress(msg.arg1);
				break;
			case DOWNLOADED:
			case DOWNLOAD_FAILED:
				if (a.progressDialog != null) a.progressDialog.dismiss();
				if (msg.what == DOWNLOADED && a.resumed) a.showInstallDialog();
				else if (msg.what == DOWNLOAD_FAILED) a.showToast(a.getString(R.string.neterror));
				break;
			case INSTALL_FAILED:
				a.showToast(a.getString(R.string.str_opterror));
				break;
		}
	}
}
