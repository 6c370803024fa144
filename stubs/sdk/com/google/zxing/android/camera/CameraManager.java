// Stand-in for the in-app scanner's CameraManager: the camera is a device, so frames come only from onPreviewFrame, which a test calls.
package com.google.zxing.android.camera;

import android.content.Context;
import android.os.Handler;

public final class CameraManager {
	/** A common preview's zoom steps. */
	private static final int MAX_ZOOM = 30;

	private int zoom;
	private Handler previewHandler;
	private int previewMessage;

	public CameraManager(Context context) {
	}

	public int getMaxZoom() {
		return MAX_ZOOM;
	}

	/** Sets the zoom step, kept within 0 and the maximum. */
	public void zoom(int value) {
		zoom = Math.max(0, Math.min(value, MAX_ZOOM));
	}

	/** The next frame goes to the handler as a message (arg1 width, arg2 height, obj the grey bytes). */
	public void requestPreviewFrame(Handler handler, int message) {
		previewHandler = handler;
		previewMessage = message;
	}

	/** The camera's preview callback: hands a grey frame to whoever asked for one. */
	public void onPreviewFrame(byte[] gray, int width, int height) {
		Handler handler = previewHandler;
		previewHandler = null;
		if (handler != null)
			handler.obtainMessage(previewMessage, width, height, gray).sendToTarget();
	}
}
