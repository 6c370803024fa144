package com.lorvara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, drawing and saving of bitmaps.
 */
public class BitmapUtil {

	/** Longest side that a decoded picture may keep. */
	private static final int MAX_SIDE = 1600;

	/** Writes the bitmap as a JPEG of the given quality; false when it can't be written. */
	public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean saveJpeg(Bitmap bitmap, int quality, String path) {
		return saveBitmap(bitmap, quality, path);
	}

	/**
	 * Draws the view into a new bitmap. A view that was never laid out (inflated with no parent)
	 * is measured at its wanted size first.
	 */
	public static Bitmap captureView(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int w = lp != null && lp.width > 0 ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY) : spec;
			int h = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : spec;
			view.measure(w, h);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap viewToBitmap(View view) {
		return captureView(view);
	}

	public static Bitmap getViewBitmap(View view) {
		return captureView(view);
	}

	public static Bitmap toBitmap(View view) {
		return captureView(view);
	}

	/** The whole content of a container, also the part scrolled out of sight, on white. */
	public static Bitmap captureContent(View view) {
		View content = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1
				? ((ViewGroup) view).getChildAt(0) : view;
		int w = Math.max(1, content.getWidth()), h = Math.max(1, content.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		content.draw(canvas);
		return bitmap;
	}

	/** The whole scrolled content of a scroll view; null when it is empty. */
	public static Bitmap captureScroll(ViewGroup scrollView) {
		if (scrollView.getChildCount() == 0) {
			return null;
		}
		return captureContent(scrollView);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Only the size of the picture, or null when it is no picture. */
	public static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > 0 && options.outHeight > 0 ? options : null;
	}

	/** The smallest power of two that brings width and height within maxWidth and maxHeight. */
	public static int computeSampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sample = 1;
		while (width / sample > maxWidth || height / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	/** The sample size that brings the picture at path within MAX_SIDE; 1 when it can't be read. */
	public static int calcSampleSize(String path) {
		BitmapFactory.Options options = decodeBounds(path);
		return options == null ? 1 : computeSampleSize(options.outWidth, options.outHeight, MAX_SIDE, MAX_SIDE);
	}

	/** Decodes at 1/sampleSize; null when out of memory or no picture. */
	public static Bitmap decodeSampled(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, sampleSize);
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeFile(String path, int sampleSize) {
		return decodeSampled(path, sampleSize);
	}

	/** A JPEG or PNG that may go to the server as it is. */
	public static boolean canUploadDirectly(String path) {
		BitmapFactory.Options options = decodeBounds(path);
		return options != null && ("image/jpeg".equals(options.outMimeType) || "image/png".equals(options.outMimeType));
	}

	/** The turn in degrees that the EXIF orientation of the JPEG at path asks for. */
	public static int getDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** Decodes within MAX_SIDE and turns upright by degree. */
	public static Bitmap loadBitmap(String path, int degree) {
		Bitmap bitmap = decodeSampled(path, calcSampleSize(path));
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** One luminance byte per pixel, row by row, as zxing's decoder takes it. */
	public static byte[] toGrayBytes(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] gray = new byte[w * h];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			gray[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
		}
		return gray;
	}

	/**
	 * Draws overlay onto base centred at the texture position (x, y in 0..1), scaled to the
	 * given share of the base's width.
	 */
	public static void drawOverlay(Bitmap base, Bitmap overlay, double x, double y, float widthRatio) {
		float w = base.getWidth() * widthRatio;
		float h = w * overlay.getHeight() / overlay.getWidth();
		float left = (float) (x * base.getWidth()) - w / 2, top = (float) (y * base.getHeight()) - h / 2;
		new Canvas(base).drawBitmap(overlay, null, new android.graphics.RectF(left, top, left + w, top + h), null);
	}

	/** A box blur of the given radius over a copy scaled down to a quarter. */
	public static Bitmap blur(Bitmap src, int radius) {
		Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / 4), Math.max(1, src.getHeight() / 4), true);
		int w = small.getWidth(), h = small.getHeight();
		int[] in = new int[w * h], out = new int[w * h];
		small.getPixels(in, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / 4);
		boxPass(in, out, w, h, r, true);
		boxPass(out, in, w, h, r, false);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(in, 0, w, 0, 0, w, h);
		return result;
	}

	private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = in[horizontal ? l * w + k : k * w + l];
					a += p >>> 24;
					rr += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
