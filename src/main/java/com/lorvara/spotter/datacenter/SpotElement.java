/*
 * Location record for a place: coordinates, landmark, description, radius, image URL, tag and
 * counters, filled from JSON through JsonKey and exposed as a list item. Coordinates are kept as
 * double but read back as float, and getLandmark turns a null landmark into an empty string the
 * first time it is read.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ListItem;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.util.FormatUtil;

public class SpotElement extends ParcelableInfo implements ListItem {
	@JsonKey(key = "lat")
	protected double lat = 0f;
	@JsonKey(key = "lng")
	protected double lng = 0f;
	@JsonKey(key = "landmark")
	protected String landmark;
	/**
	 * The content key feeds both this field, as its alias, and the separate content field.
	 */
	@JsonKey(key = "desc", alias = "content")
	protected String description;
	@JsonKey(key = "r")
	protected double radius;
	@JsonKey(key = "imgurl")
	protected String imageUrl;

	/**
	 * The tag is kept as a string and read through getTag. getType always returns 231 for list
	 * handling.
	 */
	@JsonKey(key = "tag", alias = "type")
	protected String type = "0";
	@JsonKey(key = "iscommon")
	protected int common;
	@JsonKey(key = "content")
	protected String content;

	@JsonKey(key = "fnum")
	protected int favoriteNum = 0;
	@JsonKey(key = "postnum")
	protected int postNum = 0;
	/**
	 * Read from withSTID; SpotJumper copies this value into its favorites count.
	 */
	@JsonKey(key = "withSTID")
	protected int hasStid;

	public static final Parcelable.Creator<SpotElement> CREATOR = new SpotElementCreator();

	public SpotElement() {
	}

	public SpotElement(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public SpotElement(double lat, double lng, String landmark) {
		this.lat = lat;
		this.lng = lng;
		this.landmark = landmark;
	}

	public String getCoordText() {
		return FormatUtil.formatCoordinates(lat, lng);
	}

	public void setType(String t) {
		type = t;
	}

	public String getTag() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Kind is fixed at 0 for every spot.
	 */
	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public int getType() {
		return 231;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	/**
	 * Narrows the stored double to float, so a value with many decimals comes back with fewer
	 * significant digits.
	 */
	public float getLat() {
		return (float) this.lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public float getLng() {
		return (float) this.lng;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	/**
	 * Stores the empty string back into the field, so later reads, including SpotJumper's copy,
	 * never see null.
	 */
	public String getLandmark() {
		if (this.landmark == null)
			this.landmark = "";
		return this.landmark;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public int getFavoriteNum() {
		return this.favoriteNum;
	}
	
	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setCommon(int c) {
		common = c;
	}

	public int getCommon() {
		return common;
	}

	public int getWithStid() {
		return hasStid;
	}

	public void setWithStid(int hasStid) {
		this.hasStid = hasStid;
	}

	@Override
	public Object getSelf() {
		return this;
	}
}
