package com.lorvara.spotter.controller;

/** The object WebViewActivity hands its pages as "android"; no page method is called on it yet. */
class JsBridge {
	final WebViewActivity activity;

	JsBridge(WebViewActivity activity) {
		this.activity = activity;
	}
}
