/*
 * Lat/lng box stored as a top-left corner1 (max latitude, min longitude) and a bottom-right
 * corner2 (min latitude, max longitude); contains, extendTo, expand and getCenter all rely on that
 * order. extendTo and expand rebuild the box through setBounds. setBounds clamps a western
 * longitude below -180 to -180 and an eastern one of 180 or more to 179.99; the constructors store
 * values as given.
 */
package com.lorvara.util;

public class LatLngBounds {

	// top left
	public LatLng2 corner1;

	// bottom right
	public LatLng2 corner2;

	public LatLngBounds(double lat1, double lon1, double lat2, double lon2) {
		this.corner1 = new LatLng2(lat1, lon1);
		this.corner2 = new LatLng2(lat2, lon2);
	}

	public LatLngBounds(double[] latlon1, double[] latlon2) {
		this.corner1 = new LatLng2(latlon1[0], latlon1[1]);
		this.corner2 = new LatLng2(latlon2[0], latlon2[1]);
	}

	public LatLngBounds(LatLng2 corner1, LatLng2 corner2) {
		this.corner1 = corner1;
		this.corner2 = corner2;
	}

	public void setBounds(double lat1, double lon1, double lat2, double lon2) {
		if (lon1 < -180.00) {
			lon1 = -180.00;
		}
		if (lon2 >= 180.00) {
			lon2 = 179.99;
		}
		this.corner1 = new LatLng2(lat1, lon1);
		this.corner2 = new LatLng2(lat2, lon2);
	}

	/**
	 * Edges are inclusive, and a null point gives false.
	 */
	public boolean contains(LatLng2 latlng2) {
		if (latlng2 != null) {
			double minLng = corner1.longitude;
			double maxLng = corner2.longitude;
			double maxLat = corner1.latitude;
			double minLat = corner2.latitude;
			if (latlng2.longitude < minLng || latlng2.longitude > maxLng || latlng2.latitude > maxLat || latlng2.latitude < minLat) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public void extendTo(LatLng2 latlng2) {
		if (latlng2 != null) {
			double minLng = corner1.longitude;
			double maxLng = corner2.longitude;
			double maxLat = corner1.latitude;
			double minLat = corner2.latitude;
			minLng = (latlng2.longitude < minLng) ? latlng2.longitude : minLng;
			maxLng = (latlng2.longitude > maxLng) ? latlng2.longitude : maxLng;
			maxLat = (latlng2.latitude > maxLat) ? latlng2.latitude : maxLat;
			minLat = (latlng2.latitude < minLat) ? latlng2.latitude : minLat;
			// Arguments go top-left, then bottom-right: box (10,20)-(0,30) extended to (15,35)
			// becomes (15,20)-(0,35).
			setBounds(maxLat, minLng, minLat, maxLng);
		}
	}

	/**
	 * Longitude grows by twice delta on each side and latitude by delta, so delta 1 turns
	 * (10,20)-(0,30) into (11,18)-(-1,32).
	 */
	public void expand(double delta) {
		double lat1 = this.corner1.latitude + delta;
		double lon1 = this.corner1.longitude - 2 * delta;
		double lat2 = this.corner2.latitude - delta;
		double lon2 = this.corner2.longitude + 2 * delta;
		setBounds(lat1, lon1, lat2, lon2);
	}

	public double getHeight() {
		// Returns the longitude span, east minus west.
		return this.corner2.longitude - this.corner1.longitude;
	}

	public double getWidth() {
		// Returns the latitude span, north minus south.
		return this.corner1.latitude - this.corner2.latitude;
	}

	public LatLng2 getCenter() {
		double lat = (this.corner1.latitude + this.corner2.latitude) / 2;
		double lon = (this.corner2.longitude + this.corner1.longitude) / 2;
		return new LatLng2(lat, lon);
	}
}
