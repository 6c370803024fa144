/*
 * Carries a place between Android components as a hand-written Parcelable: writeToParcel writes
 * twelve values, and CREATOR reads them back in the same order into a fresh instance. It can be
 * seeded from a SpotLocation2, and the share text and link are set separately.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo2 implements Parcelable {
    /**
     * locType, mode and extra keep these defaults unless a parcel overwrites them, since nothing
     * else here assigns them.
     */
    private String locType="0";
    private double latitude=0.0;
    private double longitude=0.0;
    private String landmark="";
    private int mode = 1;
    private int fanCount = 0;
    private String extra = "";
    int level;
    String tagText;
    int tagLevel;
    String shareText;
    String shareUrl;

    public LocationInfo2(){
    }

    /**
     * A null source leaves every default in place. Otherwise only position, landmark and fan count
     * are copied, and the fan count is taken from the source's withStid value, not its fanCount.
     */
    public LocationInfo2(SpotLocation2 spotLocation2){
        if (spotLocation2 != null) {
            latitude = spotLocation2.getLatitude();
            longitude = spotLocation2.getLongitude();
            landmark = spotLocation2.getLandmark();
            fanCount = spotLocation2.getWithStid();
        }
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public void setShareText(String shareText){
        this.shareText = shareText;
    }

    public void setShareUrl(String shareUrl){
        this.shareUrl = shareUrl;
    }

    public static final Parcelable.Creator<LocationInfo2> CREATOR = new
            Parcelable.Creator<LocationInfo2>() {

                public LocationInfo2 createFromParcel(Parcel source) {
                    // Reads must follow writeToParcel field for field. Swapping two reads of the
                    // same kind, such as landmark and locType, would silently load each string
                    // into the other field.
                    LocationInfo2 location = new LocationInfo2();
                    location.latitude=source.readDouble();
                    location.longitude=source.readDouble();
                    location.landmark=source.readString();
                    location.locType = source.readString();
                    location.mode = source.readInt();
                    location.fanCount = source.readInt();
                    location.extra = source.readString();
                    location.level = source.readInt();
                    location.tagText = source.readString();
                    location.tagLevel = source.readInt();
                    location.setShareText(source.readString());
                    location.setShareUrl(source.readString());
                    return location;
                }

                public LocationInfo2[] newArray(int size) {
                    return new LocationInfo2[size];
                }

            };

    /**
     * Parcel accepts null strings, so an unset tagText, shareText or shareUrl is written as null
     * and read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(landmark);
        dest.writeString(locType);
        dest.writeInt(mode);
        dest.writeInt(fanCount);
        dest.writeString(extra);
        dest.writeInt(level);
        dest.writeString(tagText);
        dest.writeInt(tagLevel);
        dest.writeString(shareText);
        dest.writeString(shareUrl);
    }

    public int describeContents() {
        return 0;
    }
}
