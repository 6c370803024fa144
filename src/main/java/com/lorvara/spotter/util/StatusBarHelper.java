package com.lorvara.spotter.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a screen whose content reaches under it: a view of the status bar's
 * height at the top of the window, shown while the tint is enabled.
 */
public class StatusBarHelper {
	private final Window window;
	private final View tintView;

	public StatusBarHelper(Activity activity) {
		window = activity.getWindow();
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		tintView = new View(activity);
		tintView.setVisibility(View.GONE);
		((ViewGroup) window.getDecorView()).addView(tintView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, android.view.Gravity.TOP));
	}

	public void setTranslucentStatus(boolean on) {
		if (on) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void setTintEnabled(boolean enabled) {
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintColor(int color) {
		tintView.setBackgroundColor(color);
	}
}
