package com.lorvara.gallery.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns and scales bitmaps; with recycle the source is recycled when a new bitmap was made.
 */
public class ImageRotator {

	public static Bitmap rotateBitmap(Bitmap source, int degrees, boolean recycle) {
		if (degrees == 0 || source == null) {
			return source;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return transform(source, m, recycle);
	}

	public static Bitmap rotate(Bitmap source, int degrees, boolean recycle) {
		return rotateBitmap(source, degrees, recycle);
	}

	/** Scales so that the shorter side becomes size. */
	public static Bitmap scaleBitmap(Bitmap source, int size, boolean recycle) {
		float scale = (float) size / Math.min(source.getWidth(), source.getHeight());
		if (scale >= 1f) {
			return source;
		}
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		return transform(source, m, recycle);
	}

	private static Bitmap transform(Bitmap source, Matrix m, boolean recycle) {
		Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
		if (recycle && result != source) {
			source.recycle();
		}
		return result;
	}
}
