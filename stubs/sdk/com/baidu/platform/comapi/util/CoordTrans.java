// Stand-in for the Baidu map SDK's CoordTrans: converts between GCJ-02 and Baidu's BD-09 coordinates.
package com.baidu.platform.comapi.util;

import com.baidu.mapapi.model.LatLng;

public class CoordTrans {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static LatLng gcjToBaidu(LatLng p) {
		double x = p.longitude, y = p.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	public static LatLng baiduToGcj(LatLng p) {
		double x = p.longitude - 0.0065, y = p.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
