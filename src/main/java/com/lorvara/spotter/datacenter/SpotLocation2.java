/*
 * Describes one place by its position, landmark, title, type, description, image and counts. Its
 * tagged fields are read from JSON, and CREATOR rebuilds it from a Parcel. Several constructors
 * seed only the position and landmark. isLoaded and isResolved tell whether a real position and a
 * landmark are present. The layout type can be changed through setKind, while the order stays 10.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.HasLabel;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.Loadable;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class SpotLocation2  extends ParcelableEntity implements LayoutItem,  Loadable, HasLabel {
    @JsonKey(key="LCID")
    String locationId;

    @JsonKey(key="locname", altKey = "title")
    String title;

    /**
     * shortName has no JsonKey; it is set only through setShortName, and it is what getLabel
     * returns.
     */
    String shortName;

    @JsonKey(key = "tag", altKey = "locType", fallbackKey = "type")
    protected String locType="0";

    @JsonKey(key="desc", altKey = "content", fallbackKey = "description")
    protected String description;

    @JsonKey(key = "content")
    protected String content;


    @JsonKey(key="lat")
    protected double latitude=0.0;

    @JsonKey(key="lng")
    protected double longitude=0.0;

    @JsonKey(key = "landmark")
    protected String landmark;

    @JsonKey(key="fnum")
    protected int fanCount=0;

    @JsonKey(key="imgurl", altKey = "locimg")
    protected String imageUrl;

    @JsonKey(key = "iscommon")
    protected int common;

    @JsonKey(key="withSTID")
    protected int withStid;

    @JsonKey(key="postnum")
    protected int postNum;

    /**
     * userList stays null until setUserList is first called.
     */
    FriendList userList;

    public SpotLocation2(){
    }

    /**
     * The coordinate constructors leave locType at "0" and every other field at its default.
     */
    public SpotLocation2(double latitude, double longitude){
        super();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public SpotLocation2(double lat, double lng, String landmark){
        super();
        latitude = lat;
        longitude = lng;
        this.landmark = landmark;
    }

    /**
     * Copies only position, landmark and type. Title, counts, image, user list and kind keep the
     * defaults of a new instance, and a null argument throws NullPointerException.
     */
    public SpotLocation2(SpotLocation2 location){
        latitude = location.latitude;
        longitude = location.longitude;
        landmark = location.landmark;
        locType = location.locType;
    }


    /**
     * locationId arrives as text under LCID and is turned into an int by FormatUtil.
     */
    public int parseLocationId(){
        return FormatUtil.parseInt(locationId);
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return title;
    }

    public void setShortName(String shortName){ this.shortName=shortName;}

    @Override
    public String getLabel() {
        return shortName;
    }

    public void setLocType(String type){
        locType = type;
    }

    public String getLocType(){
        return locType;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return description;
    }

    public String getContentText(){
        return content;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    /**
     * Replaces a null landmark with an empty string and keeps it, so later calls and isResolved
     * never see null.
     */
    public String getLandmark(){
        if (landmark == null) { landmark = ""; }
        return landmark;
    }

    public void setFanCount(int fanCount){
        this.fanCount = fanCount;
    }

    public int getFanCount(){
        return fanCount;
    }

    /**
     * Reuses the existing FriendList and clears it before adding the new users, so earlier users
     * do not remain.
     */
    public void setUserList(ArrayList<User> userList){
        if (this.userList == null) {
            this.userList = new FriendList();
        }
        this.userList.clearItems();
        this.userList.addItems(userList);
    }

    public FriendList getUserList(){
        return userList;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public int getCommon() {
        return common;
    }

    public int getWithStid() {
        return withStid;
    }

    public void setPostNum(int postNum){
        this.postNum = postNum;
    }

    public int getPostNum(){
        return postNum;
    }

    public static final Parcelable.Creator<SpotLocation2> CREATOR = new
            Parcelable.Creator<SpotLocation2>() {

                public SpotLocation2 createFromParcel(Parcel source) {
                    SpotLocation2 location = new SpotLocation2();
                    location.readFields(source);
                    return location;
                }

                public SpotLocation2[] newArray(int size) {
                    return new SpotLocation2[size];
                }

            };

    public Parcelable.Creator<? extends ParcelableEntity> getCreator(){
        return CREATOR;
    }

    @Override
    public boolean isLoaded() {
        // NaN in either coordinate, or both exactly zero, counts as not loaded: (0.0, 12.3) is
        // loaded and (0.0, 0.0) is not.
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && (latitude !=0.0 || longitude!=0.0);
    }

    @Override
    public int getOrder() {
        return 10;
    }

    /**
     * Defaults to 261 and is returned as the layout type; setKind changes it for this instance
     * only.
     */
    int kind= 261;

    public void setKind(int kind){
        this.kind = kind;
    }

    @Override
    public int getLayoutType() {
        return kind;
    }

    @Override
    public Object getContent() {
        return this;
    }

    // the names that screens call these members by
    public int getLocationType() { return FormatUtil.parseInt(locType); }
    /** A landmark has been found for this place (LandmarkJob fills it in). */
    public boolean isResolved() { return !getLandmark().isEmpty(); }
}
