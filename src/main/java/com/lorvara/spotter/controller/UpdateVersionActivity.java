/*
 * Runs the update-version screen. onCreate starts a check task on a background thread and hides
 * both buttons; results reach the UI through a handler created from this activity. startDownload
 * sets the shared static isDownloading flag, runs the download task on a new thread and shows a
 * cancelable progress dialog. showInstallDialog hands its buttons and cancel to separate listener
 * objects. installApk and deleteApk rebuild the APK path from the download directory plus the file
 * name of updateInfo's download URL, so updateInfo must be set before either is called.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.VersionInfo;
import com.lorvara.spotter.util.CacheManager;

import java.io.File;

public class UpdateVersionActivity extends BaseActivity {
	/**
	 * Source of the download URL that names the APK file; while it is null, installApk and
	 * deleteApk fail inside their catch blocks.
	 */
	VersionInfo updateInfo;
	TextView updateNowButton,updateLaterButton, descriptionView, statusView;
	View rootView;
	String filePath;
	ProgressDialog progressDialog;
    Handler handler;
    /**
     * Static, so it outlives this instance: a screen reopened while a download runs sees true and
     * relabels its buttons in onCreate.
     */
    static boolean isDownloading = false;
    public boolean resumed = false;
    volatile boolean[] cancelFlag = {false};
    /**
     * Built once per activity, so every startDownload call runs this same runnable instance on a
     * fresh thread.
     */
    private final Runnable downloadTask = new DownloadRunnable(this);

    private final Runnable checkTask = new CheckUpdateRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_updateversion);
		initViews();
		bindListeners();
		filePath = "";
		// The labels change before the buttons are hidden below, so the texts are already in place
		// whenever the buttons are shown again.
		if(isDownloading)
		{
			updateNowButton.setText(getString(R.string.str_viewprogress));
			updateLaterButton.setText(getString(R.string.str_close));
		}
		// Assigned before the check thread starts, so the handler field is already set when the
		// task runs.
		handler = new UpdateHandler(this);
		Thread t = new Thread(checkTask);
		t.start();
		// INVISIBLE rather than GONE keeps the buttons' layout space while the check runs.
		updateNowButton.setVisibility(View.INVISIBLE);
		updateLaterButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText(getString(R.string.str_update));
		rootView = findViewById(android.R.id.content);
		updateNowButton = (TextView) findViewById(R.id.UpdateNow);
		updateLaterButton = (TextView) findViewById(R.id.UpdateLater);
		statusView = (TextView) findViewById(R.id.UpdateVersionStatus);
		descriptionView = (TextView) findViewById(R.id.Description);
	}

	private void bindListeners()
	{
		rootView.setOnTouchListener(new TouchListener(this));
		updateNowButton.setOnClickListener(new UpdateNowClickListener(this));
		updateLaterButton.setOnClickListener(new UpdateLaterClickListener(this));
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Public foreground flag: true between onResume and onPause.
        resumed = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
        resumed = false;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

    /**
     * Opens the downloaded APK through an ACTION_VIEW intent with a file URI and the
     * package-archive MIME type. It first requests mode 755 on the directory and 644 on the file
     * so the separate installer process can read it. Any exception, including a null updateInfo,
     * is turned into an INSTALL_FAILED message to the handler instead of a crash.
     */
    final void installApk()
    {
        try {
            String apkDir = CacheManager.getDownloadDir() + "/";
            String filePath = apkDir + CacheManager.getFileName(updateInfo.getDownloadUrl());
            CacheManager.chmod("755",apkDir);
            CacheManager.chmod("644", filePath);
            File file = new File(filePath);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
            startActivity(intent);
        }catch (Exception e)
        {
            Message msg = Message.obtain(handler, UpdateHandler.INSTALL_FAILED);
            msg.sendToTarget();
        }
    }

    /**
     * Uses the same path rule as installApk, so it targets the file that installApk would open.
     */
    public void deleteApk()
    {
        try{
            String apkDir = CacheManager.getDownloadDir() + "/";
            String filePath = apkDir + CacheManager.getFileName(updateInfo.getDownloadUrl());
            CacheManager.deleteFile(filePath);
        }catch (Exception e)
        {
            // deletion failures are ignored
        }
    }

    /**
     * The flag is set before the thread starts, so an instance created in the meantime already
     * sees the download. The dialog can be cancelled with the back key but not by touching outside
     * it.
     */
    final void startDownload(){
        isDownloading = true;
        Thread downloadThread = new Thread(downloadTask);
        downloadThread.start();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getString(R.string.DownLoading));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),new CancelDownloadListener(this));
        progressDialog.show();
    }

    /**
     * Back-press cancellation goes to its own listener, separate from the negative button's
     * listener.
     */
    void showInstallDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.str_newverinstall));
        builder.setMessage(getString(R.string.str_newverinstall2));
        builder.setNegativeButton(getString(R.string.cancel), new CancelInstallListener(this));
        builder.setPositiveButton(getString(R.string.str_install),new InstallClickListener(this));
        builder.setOnCancelListener(new InstallDialogDismissListener(this));
        builder.show();
    }
}
