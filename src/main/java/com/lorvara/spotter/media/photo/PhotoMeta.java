package com.lorvara.spotter.media.photo;

/**
 * When and where a photo was taken: time in milliseconds, position in degrees.
 */
public class PhotoMeta {

	public long takenTime;
	public double lat;
	public double lng;

	public PhotoMeta(long takenTime, double lat, double lng) {
		this.takenTime = takenTime;
		this.lat = lat;
		this.lng = lng;
	}
}
