package com.lorvara.spotter.controller;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ConfigRequest;
import com.lorvara.spotter.datacenter.MapUrls;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SystemConfig;
import com.lorvara.spotter.datacenter.dao.PhotoTraceDao;

public class StartupActivity extends Activity {

	private LocoApplication app;
	Handler handler;
	View sloganView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ctrl_startup);
			sloganView = findViewById(R.id.iv_slogan);
			if (!AppPreferences.sharedCache.startsWith("zh")) {
				sloganView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

		app = (LocoApplication) getApplication();

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ConfigRequest configRequest = new ConfigRequest();
				if (!MapUrls.enabled) {
					configRequest.setServer("alpha");
				}
				RequestHelper.getRequest(1, configRequest,
						new ItemEventListener() {

							@Override
							public void onItemEvent(int opCode) {

							}

							@Override
							public void onItemEvent(int opCode, Object src,
													Object extra) {
								switch (opCode) {
									case 1:
										SystemConfig dc = (SystemConfig) src;
										Context appContext = getApplicationContext();
										AppPreferences.saveSystemConfig(appContext, dc);
										RemoteServer.getInstance().buildCommonParams();
										break;
								}
							}

							@Override
							public void onItemEvent(int opCode, Object src) {

							}
						});
				if (DeviceUtils.hasReadStoragePermission(app)) PhotoTraceDao.saveFrom(app.getDatabase(), getContentResolver()); // the device's geotagged photos, for the radar
			}
		});

		if (app.isInBackground()) {
			startNextActivity();
		} else {
			app.setInBackground(true);
			handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startNextActivity();
				}
			}, 500);

		}
	}

	private void startNextActivity() {
		Intent intent;
		if (!AppPreferences.isLoggedIn(app)) {
			intent = new Intent(this, LocoStartActivity.class);
			Bundle ext = getIntent().getExtras();
			// Pass in received data to next activity
			if (ext != null
					&& !ext.getString("pservice", "").equals("")) {
				Intent invokeIntent = new Intent();
				invokeIntent.putExtras(ext);
				intent.putExtra("invokeIntent", invokeIntent);
			}
		} else {
			intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle ext = getIntent().getExtras();
			//Pass in received data to next activity
			if (ext != null
					&& !ext.getString("pservice", "").equals("")) {
				intent.putExtras(ext);
			}
		}
		if (Build.VERSION.SDK_INT >= 16) {
			ActivityOptions opt = ActivityOptions.makeCustomAnimation(this,
					R.anim.slide_in_right, R.anim.hold);
			try {
				startActivity(intent, opt.toBundle());
			} catch (Exception ignored) {
			}
		} else {
			try {
				startActivity(intent);
			} catch (Exception ignored) {
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
