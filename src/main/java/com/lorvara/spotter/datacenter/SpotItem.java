/*
 * Models one spot as a parcelable JSON entity whose annotated fields take their JSON keys and
 * start from the initial values shown. parseJson runs the annotated parse, then lets "new_r"
 * override the radius, and builds a UserProfile from the same JSON object, so profile keys are
 * read at the spot's top level. CREATOR rebuilds an instance from a parcel through the no-argument
 * constructor and readFields. The list methods give every spot order 6 and layout type 0.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.ParcelableEntity;

public class SpotItem extends ParcelableEntity implements LayoutItem {
    /**
     * Filled from "st_r", then replaced in parseJson whenever "new_r" is present.
     */
    @JsonKey(key = "st_r")
    private int radius = 0;

    public int getRadius() {
        return radius;
    }

    /**
     * Starts at 5000 before any parsing.
     */
    @JsonKey(key = "boost_r")
    private int boostRadius = 5000;
    @JsonKey(key = "enum")
    private int enumType = 0;

    public int getEnumType() {
        return enumType;
    }

    public void setEnumType(int enumType) {
        this.enumType = enumType;
    }

    @JsonKey(key = "dnum")
    private int dnumber = 0;

    public int getDnumber() {
        return dnumber;
    }

    public void setDnumber(int dnumber) {
        this.dnumber = dnumber;
    }

    @JsonKey(key = "enl_op")
    private int enlargeOp = 0;

    public int getEnlargeOp() {
        return enlargeOp;
    }

    public void setEnlargeOp(int enlargeOp) {
        this.enlargeOp = enlargeOp;
    }

    @JsonKey(key = "burst_time")
    private long burstTime = 0;
    /**
     * Starts at 1, unlike the other counters, which start at 0.
     */
    @JsonKey(key = "enl_able")
    private int enlargeAble = 1;

    public int getEnlargeAble() {
        return enlargeAble;
    }

    public void setEnlargeAble(int enlargeAble) {
        this.enlargeAble = enlargeAble;
    }

    @JsonKey(key = "enl_max")
    private int enlargeMax = 0;
    @JsonKey(key = "stid")
    private int spotId = 0;

    public int getSpotId() {
        return spotId;
    }

    public void setSpotId(int spotId) {
        this.spotId = spotId;
    }

    @JsonKey(key = "urid")
    private int userId = 0;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Both start coordinates are kept as text, as read from the JSON.
     */
    @JsonKey(key = "st_lat")
    String startLat;
    @JsonKey(key = "st_lng")
    String startLng;

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    /**
     * Parsed from the spot's own JSON object, not from a nested one.
     */
    UserProfile userInfo;

    public UserProfile getUserInfo() {
        return userInfo;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // Runs after the annotated parse, so it wins. Example: {"st_r":100,"new_r":250} leaves the
        // radius at 250.
        if(jsonObject != null && jsonObject.has("new_r")){
            radius = jsonObject.optInt("new_r");
        }
        userInfo = new UserProfile();
        userInfo.parseJson(jsonObject);
    }

    public static final Parcelable.Creator<SpotItem> CREATOR = new Parcelable.Creator<SpotItem>() {

        @Override
        public SpotItem createFromParcel(Parcel source) {
            // Needs the no-argument constructor. readFields then fills the fields from the parcel.
            SpotItem entity = new SpotItem();
            entity.readFields(source);
            return entity;
        }

        @Override
        public SpotItem[] newArray(int size) {
            return new SpotItem[size];
        }
    };

    /**
     * Hands the base class this type's CREATOR.
     */
    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    /**
     * A constant, so every spot sorts the same as every other.
     */
    @Override
    public int getOrder() {
        return 6;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
