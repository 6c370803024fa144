/*
 * Parcelable range record whose fields are mapped to JSON keys through JsonKey annotations, with a
 * creator object for unparceling. fromJson runs the parent's parsing first and then lets a "new_r"
 * key override the radius. As a list item it always reports item type 6 and view type 0.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ListItem;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;

import org.json.JSONObject;

public class LocoRange extends ParcelableInfo implements ListItem {
    @JsonKey(name = "st_r")
	private int radius = 0;
    @JsonKey(name = "boost_r")
    private int boostRadius = 5000;
    @JsonKey(name = "enum")
	private int enumType = 0;
    @JsonKey(name = "dnum")
	private int deductNum = 0;
    @JsonKey(name = "enl_op")
	private int enlargeOp = 0;
    @JsonKey(name = "burst_time")
	private long burstTime = 0;
    @JsonKey(name = "enl_able")
	private int enlargeAble = 1;
    @JsonKey(name = "enl_max")
	private int enlargeMax = 0;
    @JsonKey(name = "stid")
	private int stationId = 0;
    @JsonKey(name = "urid")
	private int userId = 0;
    @JsonKey(name = "st_lat")
	String startLat;
    @JsonKey(name = "st_lng")
    String startLng;

    public static final Parcelable.Creator<LocoRange> CREATOR = new LocoRangeCreator();

	public int getEnlargeAble() {
		return enlargeAble;
	}

	public void setEnlargeAble(int enlargeAble) {
		this.enlargeAble = enlargeAble;
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

	public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setBoostRadius(int radius) {
        boostRadius = radius;
    }

    /**
     * True once the radius reaches the threshold: with the default of 5000, a radius of 5000 gives
     * true and 4999 gives false.
     */
    public boolean isWithinBoostRadius(){
        return this.radius >= this.boostRadius;
    }

	public int getEnumType() {
		return enumType;
	}

	public void setEnumType(int enumType) {
		this.enumType = enumType;
	}

	public int getDeductNum() {
		return deductNum;
	}

	public void setDeductNum(int deductNum) {
		this.deductNum = deductNum;
	}

	public int getEnlargeOp() {
		return enlargeOp;
	}

	public void setEnlargeOp(int enlargeOp) {
		this.enlargeOp = enlargeOp;
	}

	public void setBurstTime(long burstTime) {
		this.burstTime = burstTime;
	}

	public void setEnlargeMax(int enlargeMax) {
		this.enlargeMax = enlargeMax;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		// Guarded by has, so an absent key keeps the radius set by the parent instead of resetting
		// it to 0 through optInt.
		if(json != null && json.has("new_r")){
			radius = json.optInt("new_r");
		}
	}

	@Override
	public int getItemType() {
		return 6;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public Object getItem() {
		return this;
	}

}
