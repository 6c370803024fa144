/*
 * Encodes a bitmap as JPEG and re-encodes it at lower quality until the bytes fall under 32 KB,
 * optionally recycling the bitmap afterwards.
 */
package com.lorvara.spotter.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

	public static byte[] compressToJpeg(Bitmap bmp, boolean recycle) {
		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The qualities tried are 100 twice, then 90 down to 10.
		while (baos.toByteArray().length / 1024 >= 32) {
			if (quality <= 0) {
				return baos.toByteArray();
			}
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		}
		if (recycle) {
			bmp.recycle();
		}
		return baos.toByteArray();
	}
}
