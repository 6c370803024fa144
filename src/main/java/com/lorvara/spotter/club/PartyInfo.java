/*
 * Holds a party's time window, map point, landmark and description, turns them into a JSONObject
 * for sending, and rebuilds an instance from a Parcel through CREATOR. Times are kept in whole
 * seconds while the setters take milliseconds and the *Millis getters multiply back, so callers
 * must pass milliseconds to setStartTime and setEndTime. isLoaded, and isValid through it, count a
 * point as present only when neither coordinate is NaN and the two are not both zero.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.Loadable;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 活动详情信息
 *
 */

public class PartyInfo extends ParcelableEntity implements Loadable{
	@JsonKey(key="starttime")
	long startTime;
	@JsonKey(key="endtime")
	long endTime;
	
	@JsonKey(key="lat")
	protected double lat;
	@JsonKey(key="lng")
	protected double lng;
	@JsonKey(key="landmark")
	protected String landmark;
	@JsonKey(key="desc")
	String desc;
	
	@JsonKey(key="desc_arr")
	ArrayList<String> descriptions;
	@JsonKey(key="locs")
	ArrayList<SpotLocation2> locations;
	
	/**
	 * New instances start at the current time and end 86,400,000 ms later; createFromParcel builds
	 * through this constructor and then calls readFields on the result.
	 */
	public PartyInfo(){
		setStartTime(System.currentTimeMillis());
		setEndTime(System.currentTimeMillis() + 3600 * 24 * 1000);	//页面默认大一天的时长
	}
	
	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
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
	
	public long getStartTimeMillis(){
		return startTime * 1000;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long time) {
		// Integer division drops the sub-second part: 1,700,000,123,456 ms is stored as
		// 1,700,000,123 s, and getStartTimeMillis then returns 1,700,000,123,000.
		this.startTime = time/1000;
	}
	
	public long getEndTimeMillis(){
		return endTime * 1000;
	}

	public long getEndTime(){
		return endTime;
	}
	
	public void setEndTime(long time) {
		this.endTime = time/1000;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ArrayList<String> getDescriptions() {
		return descriptions;
	}

	public ArrayList<SpotLocation2> getLocations() {
		return locations;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try{
			json.put("lat", lat);
			json.put("lng", lng);
			json.put("landmark", landmark);
			// The seconds values are written, not milliseconds. desc is added only when
			// StringUtil.isNotEmpty accepts it, and descriptions and locations are not written at
			// all.
			json.put("starttime", getStartTime());
			json.put("endtime", getEndTime());
			
			if(StringUtil.isNotEmpty(desc)){
				json.put("desc", desc);
			}
			
		}catch(Exception e){
			
		}
		// An exception from any put, such as a NaN coordinate, ends the filling early, and the
		// partly filled object is still returned.
		return json;
	}
	
	public static final Parcelable.Creator<PartyInfo> CREATOR = new Creator<PartyInfo>() {

		@Override
		public PartyInfo createFromParcel(Parcel in) {
			PartyInfo entity = new PartyInfo();
			entity.readFields(in);
			return entity;
		}

		@Override
		public PartyInfo[] newArray(int size) {
			return new PartyInfo[size];
		}
	};

	@Override
	public Creator<? extends ParcelableEntity> getCreator() {
		return CREATOR;
	}

	public boolean isValid() {
		return isLoaded();
	}

	@Override
	public boolean isLoaded() {
		// Example: lat 0 and lng 0 gives false, while lat 0 and lng 116.4 gives true, because only
		// the pair at the origin is excluded.
		if(!Double.isNaN(lat) && !Double.isNaN(lng) 
				&& !(lat == 0 && lng == 0)){
			return true;
		}else{
			return false;
		}
	}

}
