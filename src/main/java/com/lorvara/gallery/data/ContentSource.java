package com.lorvara.gallery.data;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Where the gallery reads the device's media from: the MediaStore of the application's context.
 */
public class ContentSource {

	private final Context context;

	public ContentSource(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public ContentResolver getContentResolver() {
		return context.getContentResolver();
	}
}
