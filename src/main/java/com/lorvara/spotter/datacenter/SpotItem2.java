/*
 * Extends SpotLocation2 with a spot id, an address-book id, a time, detail items and two flags.
 * The spot id is read from spid, with trid and tfid as alternative keys, and parseLocationId turns
 * it into an int. setItems also sets the image URL from the first item's label2. getStatus and
 * getErrorType both pass on the inherited error code.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.LatLng2;

import java.util.ArrayList;

public class SpotItem2 extends SpotLocation2 {
    
    @JsonKey(key = "spid", altKey = "trid", fallbackKey = "tfid")
    String spotId;
    
    @JsonKey(key = "abid")
    int abId;

    ArrayList<SpotDetail> items;
    
    boolean sticky;
    
    boolean enabled;
    
    @JsonKey(key = "time")
    private long time;

    public SpotItem2() {
        super();
    }
    
    public SpotItem2(double latitude, double longitude) {
        super(latitude, longitude);
    }

    /**
     * Copies only the coordinates, landmark and short name; ids, items, flags and time stay as
     * they were. A null location changes nothing.
     */
    public void copyLocationFrom(SpotLocation2 location) {
        if (location != null) {
            this.longitude = location.longitude;
            this.latitude = location.latitude;
            this.landmark = location.landmark;
            this.shortName = location.shortName;
        }
    }

    public ArrayList<SpotDetail> getItems() {
        return items;
    }

    public void setItems(ArrayList<SpotDetail> items) {
        this.items = items;
        // A null or empty list keeps the earlier image URL instead of clearing it.
        if (items != null && items.size() > 0) {
            this.setImageUrl(items.get(0).getLabel2());
        }
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTime() {
        return time;
    }
    
    public LatLng2 getLatLng() {
        return new LatLng2(getLatitude(), getLongitude());
    }

    @Override
    public int parseLocationId() {
        return FormatUtil.parseInt(spotId);
    }

    public void setAbId(int abId) {
        this.abId = abId;
    }

    public int getAbId() {
        return abId;
    }

    /**
     * Returns the address-book id, the same value as getAbId, not the spot id.
     */
    public int getId() {
        return abId;
    }

    // errno of an address-book add: 2 already saved, 1 refused
    public int getStatus() {
        return getErrorCode();
    }

    public int getErrorType() {
        return getErrorCode();
    }
    
}
