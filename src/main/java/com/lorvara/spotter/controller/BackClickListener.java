package com.lorvara.spotter.controller;

import android.view.View;

/** WebViewActivity's back button: steps back in the page history, or closes the screen. */
class BackClickListener implements View.OnClickListener {
	private final WebViewActivity activity;

	BackClickListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView != null && activity.webView.canGoBack()) activity.webView.goBack();
		else activity.finish();
	}
}
