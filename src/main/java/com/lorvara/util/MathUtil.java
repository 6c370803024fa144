package com.lorvara.util;

/**
 * Map zoom levels for a distance in meters that the screen should show.
 */
public class MathUtil {

	/** Zoom level at which about the given meters fit the screen: level 0 shows the whole earth. */
	public static double calcZoomLevel(double meters) {
		if (meters <= 0) {
			return 19;
		}
		double zoom = Math.log(40075016.0 / meters) / Math.log(2);
		return Math.max(3, Math.min(19, zoom));
	}

	public static double zoomForDistance(double meters) {
		return calcZoomLevel(meters);
	}

	public static double rangeToZoom(double meters) {
		return calcZoomLevel(meters);
	}

	public static double getZoomLevel(double meters) {
		return calcZoomLevel(meters);
	}
}
