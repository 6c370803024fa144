/*
 * Carries a spot's location and display data between Android components as a Parcelable. It can be
 * filled from a SpotElement or through setLocation and the setters, and writeToParcel writes all
 * fields in one fixed order.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

public class SpotJumper implements Parcelable {
	double lat = 0.0;
	double lng = 0.0;
	String description = "";
	String typeCode = "0";
	int kind;

	int level = 1;

	int favorites = 0;
	String spotId;
	String extra = "";
	int flag;
	String address;
	String remark;

	public static final Parcelable.Creator<SpotJumper> CREATOR = new SpotJumperCreator();

	public SpotJumper() {
	}

	/**
	 * A null spot leaves all defaults. lat and lng come through SpotElement's float getters, the
	 * description from the landmark, which is never null there, and favorites from the withSTID
	 * value.
	 */
	public SpotJumper(SpotElement spot) {
		if (spot != null) {
			lat = spot.getLat();
			lng = spot.getLng();
			description = spot.getLandmark();
			favorites = spot.getWithStid();
		}
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLocation(double latitude, double longitude, String description) {
		this.lat = latitude;
		this.lng = longitude;
		this.description = description;
	}

	public String getSpotId() {
		return spotId;
	}

	/**
	 * Stored as 1 or 0 so it can be written as an int.
	 */
	public void setFlag(boolean f) {
		if (f) {
			flag = 1;
		} else {
			flag = 0;
		}
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String s) {
		address = s;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String s) {
		remark = s;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The reading side must take the fields in exactly this order and with these types, or later
	 * values land in the wrong fields; a new field has to be added at the same place on both
	 * sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(description);
		dest.writeString(typeCode);
		dest.writeInt(level);
		dest.writeInt(favorites);
		dest.writeString(extra);
		dest.writeInt(kind);
		dest.writeString(spotId);
		dest.writeInt(flag);
		dest.writeString(address);
		dest.writeString(remark);
	}
}
