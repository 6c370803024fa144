package com.lorvara.spotter.http;

import java.util.concurrent.TimeUnit;

import okhttp3.w;

/**
 * One shared holder; after release(), the old holder's getClient() returns null and getInstance()
 * builds a fresh holder.
 */
public class HttpClientHolder {

	private static HttpClientHolder instance = null;
	private w client = null;

	private HttpClientHolder() {
		if (client == null) {
			client = new w.a().a(15L, TimeUnit.SECONDS).a();
		}
	}

	public static HttpClientHolder getInstance() {
		if (instance == null) {
			synchronized (HttpClientHolder.class) {
				if (instance == null) {
					instance = new HttpClientHolder();
				}
			}

		}

		return instance;
	}

	public w getClient() {
		return client;
	}

	public void release() {
		if (instance != null) {

			client = null;

			instance = null;
		}
	}
}
