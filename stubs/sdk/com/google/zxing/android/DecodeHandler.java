// Stand-in for the in-app scanner's decoder: reads barcodes from grey frames with zxing core's MultiFormatReader.
package com.google.zxing.android;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class DecodeHandler {
	private static MultiFormatReader sharedReader;

	public static void locoInit() {
		sharedReader = new MultiFormatReader();
	}

	public static void locoRelease() {
		sharedReader = null;
	}

	/** One luminance byte a pixel, row by row; null when no code is found. */
	public static Result decodeGray(byte[] gray, int width, int height) {
		return decode(sharedReader != null ? sharedReader : new MultiFormatReader(), gray, width, height);
	}

	static Result decode(MultiFormatReader reader, byte[] gray, int width, int height) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(gray, width, height, 0, 0, width, height, false))));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
