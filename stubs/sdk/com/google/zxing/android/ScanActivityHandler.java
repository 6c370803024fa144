// Stand-in for the in-app scanner's ScanActivityHandler: decodes each camera frame and finishes the scan with the text found.
package com.google.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.android.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class ScanActivityHandler extends Handler {
	static final int DECODE = 3;
	static final int DECODE_SUCCEEDED = 4;

	private final ScanActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader = new MultiFormatReader();

	public ScanActivityHandler(ScanActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(activity.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null)
			hints.putAll(baseHints);
		if (decodeFormats != null && !decodeFormats.isEmpty())
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		reader.setHints(hints);
		cameraManager.requestPreviewFrame(this, DECODE);
	}

	/** A frame without a code asks for the next one; a found code ends the scan with SCAN_RESULT. */
	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE) {
			Result result = DecodeHandler.decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
			if (result == null) {
				cameraManager.requestPreviewFrame(this, DECODE);
				return;
			}
			Intent intent = new Intent("com.google.zxing.android.SCAN");
			intent.putExtra("SCAN_RESULT", result.getText());
			intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
			obtainMessage(DECODE_SUCCEEDED, intent).sendToTarget();
		} else if (message.what == DECODE_SUCCEEDED) {
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
		}
	}
}
