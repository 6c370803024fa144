package com.lorvara.util;

import java.io.Serializable;

/**
 * A latitude and longitude pair, independent of any map SDK.
 */
public class LatLng2 implements Serializable {

	public double latitude;
	public double longitude;

	public LatLng2(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** A known place: not both coordinates zero, and within the earth's ranges. */
	public boolean isValid() {
		return (latitude != 0 || longitude != 0) && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng2)) {
			return false;
		}
		LatLng2 other = (LatLng2) o;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
