/*
 * Camera scanner screen that adds pinch and double-tap zoom and reports a successful decode to the
 * rest of the app. onCreate reads the scan type from the launching intent and builds the gesture
 * detector. Every touch goes through that detector before normal dispatch. initScanHandler
 * installs the inner handler, which broadcasts the decoded text tagged with the scan type and then
 * closes the screen.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.android.ScanActivity;
import com.google.zxing.android.ScanActivityHandler;
import com.google.zxing.android.camera.CameraManager;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.util.HandlerRegistry;

import java.util.Collection;
import java.util.Map;

public class LocoScanActivity extends ScanActivity {
	/**
	 * Read from the "scanType" intent extra, 0 when absent, and sent back as the first argument of
	 * the result broadcast.
	 */
	int scanType;
	/**
	 * Kept as a double but truncated to int on each camera call, so any factor from 0.5 up to just
	 * below 1 reaches the camera as 0.
	 */
	double currentZoom = 1.0;
	/**
	 * Negative means not yet computed; the first gesture sets it to half the camera's maximum zoom
	 * and it is reused afterwards.
	 */
	double maxZoom = -1;
	GestureHandler zoomDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		scanType = getIntent().getIntExtra("scanType", 0);

		zoomDetector = new GestureHandler(new GestureHandler.GestureListener() {
			@Override
			public boolean onScale(double scale) {
				if (cameraManager != null) {
					if (maxZoom < 0)
						maxZoom = cameraManager.getMaxZoom() / 2.0f;

					// Pinching in shrinks the factor with a floor of 0.5, and pinching out grows
					// it up to maxZoom; e.g. 1.0 at scale 0.4 gives 0.4, clamped to 0.5, sent as
					// zoom 0.
					if (scale < 1) {
						currentZoom *= scale;

						if (currentZoom < 0.5)
							currentZoom = 0.5;
					} else {
						currentZoom *= scale;

						if (currentZoom > maxZoom)
							currentZoom = maxZoom;
					}
					cameraManager.zoom((int) currentZoom);
				}
				return false;
			}

			@Override
			public boolean onScroll(double distanceX, double distanceY) {
				return false;
			};

			@Override
			public boolean onDoubleTap(double x, double y) {
				if (cameraManager != null) {
					if (maxZoom < 0)
						maxZoom = cameraManager.getMaxZoom() / 2.0f;

					// Toggles between the two ends: at or above maxZoom it drops to 0.5 (camera
					// zoom 0), otherwise it jumps straight to maxZoom.
					if (currentZoom >= maxZoom) {
						currentZoom = 0.5;
					} else {
						currentZoom = maxZoom;
					}

					cameraManager.zoom((int) currentZoom);
				}

				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (zoomDetector != null) {
			zoomDetector.onTouch(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected Handler initScanHandler() {
		return new ScanHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
	}
	
	class ScanHandler extends ScanActivityHandler {

		ScanHandler(ScanActivity activity, Collection<BarcodeFormat> decodeFormats,
				Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
			super(activity, decodeFormats, baseHints, characterSet, cameraManager);
		}
		
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				// decode succeeded
				case 4:
					// Event 4108 carries the scan type, a fixed 0, and the SCAN_RESULT extra of
					// the result intent held in message.obj.
					HandlerRegistry.broadcastWithArgsAndObject(
							4108, scanType, 0,
							((Intent) message.obj).getStringExtra(
									"SCAN_RESULT"));
					
					finish();
					break;
			}
			
			// Runs for every message, including a decode success after finish() has already been
			// requested.
			super.handleMessage(message);
		}
		
	}
	
}
