package com.lorvara.spotter.controller;

/** Loads a url into WebViewActivity's web view on its UI thread. */
class LoadUrlRunnable implements Runnable {
	private final WebViewActivity activity;
	private final String url;

	LoadUrlRunnable(WebViewActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		if (url != null && activity.webView != null) activity.webView.loadUrl(url);
	}
}
