package com.lorvara.spotter.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Facts about how a screen is displayed.
 */
public class DisplayUtil {

	/** True when the activity's window hides the status bar. */
	public static boolean isFullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
}
