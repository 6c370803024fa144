package com.lorvara.util;

import android.content.Context;

/**
 * Converts WGS-84 coordinates to GCJ-02, the offset datum that maps in mainland China use, and dp
 * to pixels.
 */
public class CoordTransform {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static int dpToPx(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** True inside the rough box of mainland China, where GCJ-02 applies. */
	public static boolean isRestricted(double lat, double lng) {
		return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
	}

	/**
	 * With toGcj true turns a WGS-84 point into GCJ-02; otherwise turns a GCJ-02 point back into
	 * WGS-84. Points outside China come back unchanged. Returns {lat, lng}.
	 */
	public static double[] convert(boolean toGcj, double lat, double lng) {
		if (!isRestricted(lat, lng)) {
			return new double[]{lat, lng};
		}
		double[] d = delta(lat, lng);
		if (toGcj) {
			return new double[]{lat + d[0], lng + d[1]};
		}
		return new double[]{lat - d[0], lng - d[1]};
	}

	private static double[] delta(double lat, double lng) {
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[]{dLat, dLng};
	}
}
