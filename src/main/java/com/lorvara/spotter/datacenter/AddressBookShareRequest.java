/*
 * Builds the address-book share call. setLocation fills the landmark and coordinate fields and
 * setToUrids sets the recipients. getPath puts the inherited query string after the API host and
 * the share route.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.util.FormatUtil;

public class AddressBookShareRequest extends ApiRequest {
    
    @LabeledField(value = "landmark")
    String landmark;
    
    @LabeledField(value = "lat")
    String lat;
    
    @LabeledField(value = "lng")
    String lng;
    
    @NamedField(value = "to_urids")
    String toUrids;
    
    public void setLocation(SpotLocation2 location) {
        // Unlike the add request, the location object itself is not kept, and a null argument
        // changes nothing.
        if (location != null) {
            this.landmark = FormatUtil.urlEncode(location.getLandmark());
            this.lat = "" + location.getLatitude();
            this.lng = "" + location.getLongitude();
        }
    }
    
    public void setToUrids(String toUrids) {
        this.toUrids = toUrids;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/addressbook/share?" + getQueryString();
    }
}
