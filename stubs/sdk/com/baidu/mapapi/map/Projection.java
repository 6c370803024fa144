// Stand-in for the Baidu map SDK's Projection: Web Mercator with 256-pixel tiles, the map's target at the view's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		double scale = scale();
		double[] c = world(map.status.target), p = world(latLng);
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (p[0] - c[0]) * scale),
				(int) Math.round(map.view.getHeight() / 2.0 + (p[1] - c[1]) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = scale();
		double[] c = world(map.status.target);
		double x = c[0] + (point.x - map.view.getWidth() / 2.0) / scale;
		double y = c[1] + (point.y - map.view.getHeight() / 2.0) / scale;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	float metersToPixels(double meters, double latitude) {
		return (float) (meters * scale() / (40075016.686 * Math.cos(Math.toRadians(latitude))));
	}

	/** Pixels across the whole world at the map's zoom. */
	private double scale() {
		return 256 * Math.pow(2, map.status.zoom);
	}

	/** Position in 0..1 from the world's top left. */
	private static double[] world(LatLng p) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return new double[] { (p.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) };
	}
}
