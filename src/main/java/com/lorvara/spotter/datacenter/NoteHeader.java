/*
 * Summary fields of a note shown as a list item: title, position, landmark, author, time and
 * collected state, most filled from JSON through JsonKey. The stick, cover image and extra text
 * carry no JsonKey and are set from outside: NoteElement hands its stick in, and NoteInfo fills
 * the image and extra text from the note's contents.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ListItem;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;

public class NoteHeader extends ParcelableInfo implements ListItem {
	@JsonKey(key = "title")
	protected String title;
	@JsonKey(key = "lat")
	protected double lat = 0f;
	@JsonKey(key = "lng")
	protected double lng = 0f;
	@JsonKey(key = "landmark")
	protected String landmark;
	protected StickInfo stick;
	@JsonKey(key = "urid")
	protected int urid = 0;
	@JsonKey(key = "user")
	protected String user;
	@JsonKey(key = "time")
	protected long time;
	@JsonKey(key = "needflyto")
	boolean needFlyTo = false;
	protected NoteImage image;
	/**
	 * Starts as an empty string rather than null, so NoteInfo.applyContents treats it as unset and
	 * fills it with the first text content.
	 */
	protected String extra = "";

	@JsonKey(key = "collected")
	protected int collected;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Stored as double but returned as float, so digits beyond float precision are dropped.
	 */
	public float getLat() {
		return (float) this.lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public float getLng() {
		return (float) this.lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public void setStick(StickInfo stick) {
		this.stick = stick;
	}

	public int getUrid() {
		return urid;
	}

	public void setUrid(int urid) {
		this.urid = urid;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setImage(NoteImage img) {
		image = img;
	}

	public NoteImage getImage() {
		return image;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String s) {
		extra = s;
	}

	public void setCollected(int c) {
		this.collected = c;
	}

	/**
	 * Both kind and type are fixed at 0 for list handling, and getSelf returns the header itself.
	 */
	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public Object getSelf() {
		return this;
	}

	public static final Parcelable.Creator<NoteHeader> CREATOR = new NoteHeaderCreator();

	public NoteHeader() {
	}

}
