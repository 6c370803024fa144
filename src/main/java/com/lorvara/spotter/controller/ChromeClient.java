package com.lorvara.spotter.controller;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorvara.util.StringUtil;

/** Shows WebViewActivity's load progress, and the page title when the caller gave none. */
class ChromeClient extends WebChromeClient {
	private final WebViewActivity activity;

	ChromeClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (!StringUtil.isNotEmpty(activity.title)) activity.titleView.setText(title);
	}
}
