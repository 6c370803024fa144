/*
 * Lazily created holder for one shared OkHttpClient with a 15-second connect timeout, built on the
 * first getInstance call. release drops both holder and client, so the next getInstance builds
 * fresh ones.
 */
package com.lorvara.spotter.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

	private static HttpClientHolder instance = null;
	private OkHttpClient client = null;

	private HttpClientHolder() {
		if (client == null) {
			client = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).build();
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

	public OkHttpClient getClient() {
		return client;
	}

	public void release() {
		if (instance != null) {

			client = null;

			instance = null;
		}
	}
}
