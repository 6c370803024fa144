// Stand-in for the Baidu map SDK's CoordinateConverter: converts GPS (WGS-84) points to Baidu's BD-09 through GCJ-02.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.util.CoordTrans;

public class CoordinateConverter {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public enum CoordType {
		GPS
	}

	private LatLng source;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		source = latLng;
		return this;
	}

	public LatLng convert() {
		return source == null ? null : CoordTrans.gcjToBaidu(wgsToGcj(source));
	}

	/** The published WGS-84 to GCJ-02 offset; points outside China stay as they are. */
	static LatLng wgsToGcj(LatLng p) {
		double lat = p.latitude, lng = p.longitude;
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271)
			return p;
		double x = lng - 105.0, y = lat - 35.0, pi = Math.PI;
		double wave = 20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi);
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (wave + 20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)
				+ 160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (wave + 20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)
				+ 150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat), sin = Math.sin(radLat);
		double magic = 1 - EE * sin * sin, sqrtMagic = Math.sqrt(magic);
		dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * pi);
		dLng = dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * pi);
		return new LatLng(lat + dLat, lng + dLng);
	}
}
