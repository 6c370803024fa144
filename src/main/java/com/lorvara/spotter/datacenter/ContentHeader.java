/*
 * Holds the heading of a post: its title, a position as latitude and longitude, a landmark, a user
 * id, a time, a fly-to flag and a remark. It also carries the SpotDetail and the SpotPhoto that it
 * belongs with, and these come only through setItem and setPhoto. Coordinates are stored as
 * doubles but come back as floats, including through the getLatitude and getLongitude aliases. It
 * is a LayoutItem with order 0 and layout type 0, and it can be parceled through CREATOR.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.ParcelableEntity;

public class ContentHeader extends ParcelableEntity implements LayoutItem {

    /**
     * Kept in step by ContentCollection.setItem and setHeader, so the header can point back to the
     * post's SpotDetail.
     */
    protected SpotDetail item;

    protected SpotPhoto photo;

    @JsonKey(name = "title")
    protected String title;

    @JsonKey(name = "lat")
    protected double lat = 0f;

    @JsonKey(name = "lng")
    protected double lng = 0f;

    @JsonKey(name = "landmark")
    protected String landmark;

    @JsonKey(name = "urid")
    protected int userId = 0;

    @JsonKey(name = "time")
    protected long time;

    @JsonKey(name = "needflyto")
    boolean flyToRequired = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Narrows to float, which keeps only about seven significant digits; a latitude such as
     * 39.9042123 loses its last digits.
     */
    public float getLat() {
        return (float) lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public float getLng() {
        return (float) lng;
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

    public void setItem(SpotDetail item) {
        this.item = item;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPhoto(SpotPhoto photo) {
        this.photo = photo;
    }

    public SpotPhoto getPhoto() {
        return photo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Starts as an empty string rather than null, so getRemark returns "" until a remark is set.
     */
    protected String remark = "";

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public Object getContent() {
        return this;
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<ContentHeader> CREATOR = new Parcelable.Creator<ContentHeader>() {
        @Override
        public ContentHeader createFromParcel(final Parcel in) {
            ContentHeader header = new ContentHeader();
            header.readFields(in);
            return header;
        }

        @Override
        public ContentHeader[] newArray(final int size) {
            return new ContentHeader[size];
        }
    };

    // the names that screens call these members by
    public void setLatitude(double lat) { setLat(lat); }
    public void setLongitude(double lng) { setLng(lng); }
    /**
     * Widens the float from getLat back to a double, so the value has float precision and not the
     * stored double's.
     */
    public double getLatitude() { return getLat(); }
    public double getLongitude() { return getLng(); }
}
