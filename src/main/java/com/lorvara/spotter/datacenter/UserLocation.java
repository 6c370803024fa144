/*
 * A SpotElement whose description is its label and whose latitude, longitude and radius come from
 * the inherited fields. kind, sortOrder, count, timestamp and rank have no accessors here.
 */
package com.lorvara.spotter.datacenter;

public class UserLocation extends SpotElement {

	private int kind = 0;
	private int sortOrder = 0;
	private int count = 0;
	private String label = "";
	private long timestamp = 0;
	private int rank = 0;

	@Override
	public String getDescription() {
		return label;
	}

	public double getRadius() {
		return radius;
	}

	public double getLatitude() {
		return getLat();
	}

	public double getLongitude() {
		return getLng();
	}
}
