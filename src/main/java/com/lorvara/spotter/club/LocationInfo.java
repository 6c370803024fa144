/*
 * Holds a location's temperature, picture and name as strings, each tagged with its JSON key
 * (temp, pic, locatname) and exposed only through getters.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class LocationInfo extends JsonModel {
    @JsonKey(key="temp")
    String temperature;
    @JsonKey(key = "pic")
    String picture;
    @JsonKey(key = "locatname")
    String locationName;

    public String getTemperature() {
        return temperature;
    }

    public String getPicture() {
        return picture;
    }

    public String getLocationName() {
        return locationName;
    }
}
