/*
 * A map spot with an id, time, visibility and favorite flags and a list of sticks, built on
 * SpotElement's location fields.
 */
package com.lorvara.spotter.datacenter;

import com.amap.api.maps2d.model.LatLng;
import com.lorvara.callback.JsonKey;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class Spot extends SpotElement {
	/**
	 * Filled from whichever of spid, trid or tfid the JSON holds.
	 */
	@JsonKey(key = "spid", alias = "trid", secondAlias = "tfid")
	String spotId;
	@JsonKey(key = "time")
	private long time;
	boolean visible;
	boolean favorite;
	ArrayList<StickInfo> sticks;

	public Spot() {
	}

	public Spot(double lat, double lng) {
		super(lat, lng);
	}
	
	public ArrayList<StickInfo> getSticks() {
		return sticks;
	}

	/**
	 * The first stick's cover becomes the spot image; a null or empty list leaves the current
	 * image URL as it was.
	 */
	public void setSticks(ArrayList<StickInfo> sticks) {
		this.sticks = sticks;
		if(sticks != null && sticks.size() > 0) {
			setImageUrl(sticks.get(0).getNoteCoverUrl());
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean f) {
		favorite = f;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Built from the float getters, so the coordinates carry only float precision.
	 */
	public LatLng getLatLng() {
		return new LatLng(getLat(), getLng());
	}

	/**
	 * Parsed from the string id by FormatUtil.parseInt.
	 */
	public int getNumericId() {
		return FormatUtil.parseInt(spotId);
	}
}
