/*
 * Spot model extending SpotLocation2 that adds an activate flag, a second coordinate pair read
 * from flat and flng, and a random offset. The overridden getLatitude and getLongitude return the
 * second pair, so code calling them on this class sees those values rather than the inherited
 * ones.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;

import org.json.JSONObject;

public class SpotLocation extends SpotLocation2 {
    @JsonKey(key = "activate")
    String activation;
    @JsonKey(key = "flat")
    protected double latitude2 = 0;
    @JsonKey(key = "flng")
    protected double longitude2 = 0;

    float randomOffset;

    public int getLocId() {
        return parseLocationId();
    }

    /**
     * Only the exact string "1" counts; null or any other text gives false.
     */
    public boolean isActivated() {
        return "1".equals(activation);
    }

    @Override
    public double getLatitude() {
        return latitude2;
    }

    @Override
    public double getLongitude() {
        return longitude2;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        super.parseJson(jobj);
        // Math.random is in [0, 1), so the offset lies in [-30, 30); a draw of 0.75 gives 15. Each
        // parse draws a new value.
        randomOffset = (float) ((Math.random() - 0.5) * 60);
    }

    public static final Parcelable.Creator<SpotLocation> CREATOR = new Parcelable.Creator<SpotLocation>() {
        @Override
        public SpotLocation createFromParcel(Parcel in) {
            SpotLocation spot = new SpotLocation();
            // Only readFields is used, so no offset is drawn when unparcelling.
            spot.readFields(in);
            return spot;
        }

        @Override
        public SpotLocation[] newArray(int size) {
            return new SpotLocation[size];
        }
    };
}
