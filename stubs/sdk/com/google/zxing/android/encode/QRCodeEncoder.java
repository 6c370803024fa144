// Stand-in for the in-app scanner's QRCodeEncoder: draws the QR code of an ENCODE intent's text with zxing core's QRCodeWriter.
package com.google.zxing.android.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeEncoder {
	private final String contents;
	private final int dimension;

	/** Takes ENCODE_DATA of an ENCODE_TYPE "TEXT_TYPE" intent; other types and empty text have nothing to encode. */
	public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) throws WriterException {
		String data = intent.getStringExtra("ENCODE_DATA");
		if (!"TEXT_TYPE".equals(intent.getStringExtra("ENCODE_TYPE")) || data == null || data.trim().isEmpty())
			throw new WriterException("No valid data to encode.");
		this.contents = data;
		this.dimension = dimension;
	}

	/** A square of dimension pixels, black modules on white; text beyond Latin-1 is encoded as UTF-8. */
	public Bitmap encodeAsBitmap() throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				break;
			}
		}
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		int width = matrix.getWidth(), height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
