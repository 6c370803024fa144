/*
 * Builds the address-book add call. setLocation copies a location's landmark and coordinates into
 * string fields and keeps the location object. getPath appends the inherited query string to the
 * API host and the add route.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.util.FormatUtil;

public class AddressBookAddRequest extends ApiRequest {
    @LabeledField(value = "landmark")
    String landmark;
    @LabeledField(value = "lat")
    String lat;
    @LabeledField(value = "lng")
    String lng;
    
    SpotLocation2 location;
    
    public void setLocation(SpotLocation2 location) {
        // A null location leaves landmark, lat and lng as they were but still clears the stored
        // location.
        if (location != null) {
            this.landmark = FormatUtil.urlEncode(location.getLandmark());
            this.lat = "" + location.getLatitude();
            this.lng = "" + location.getLongitude();
        }
        this.location = location;
    }

    public SpotLocation2 getLocation() {
        return location;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/addressbook/add?" + getQueryString();
    }
}
