// Stand-in for the in-app scanner's ScanActivity: shows the prompt and decodes the frames its CameraManager hands in.
package com.google.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ScanActivity extends Activity {
	protected CameraManager cameraManager;
	protected Collection<BarcodeFormat> decodeFormats;
	protected Map<DecodeHintType, ?> decodeHints;
	protected String characterSet;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView prompt = new TextView(this);
		prompt.setGravity(Gravity.CENTER);
		prompt.setText(getIntent().getStringExtra("PROMPT_MESSAGE"));
		setContentView(prompt);
		// SCAN_FORMATS names BarcodeFormat values, comma separated.
		String formats = getIntent().getStringExtra("SCAN_FORMATS");
		if (formats != null) {
			decodeFormats = new ArrayList<BarcodeFormat>();
			for (String format : formats.split(","))
				decodeFormats.add(BarcodeFormat.valueOf(format.trim()));
		}
		characterSet = getIntent().getStringExtra("CHARACTER_SET");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cameraManager == null)
			cameraManager = new CameraManager(getApplication());
		if (handler == null)
			handler = initScanHandler();
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onPause();
	}

	protected Handler initScanHandler() {
		return new ScanActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}
}
