/*
 * Models a user profile filled mostly through annotated keys: account info, region and district,
 * totals, paging and rating, and a list of locations. parseJson runs the annotated parse first,
 * then reads the "weatherinfo" object by hand into an OpResult.
 */
package com.lorvara.spotter.datacenter;

import java.util.ArrayList;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class UserProfile extends JsonModel {
    @JsonKey(key = "accountinfo")
    WeatherInfo accountInfo;
    /**
     * Has no annotation, so it is filled only by parseJson from "weatherinfo" and is null when
     * that object is absent.
     */
    OpResult weatherInfo;

    // footprint figures, read by ShowFootViewActivity
    @JsonKey(key = "region")
    String region;
    @JsonKey(key = "district")
    String district;
    @JsonKey(key = "total")
    double total;
    @JsonKey(key = "page")
    int pageIndex;
    @JsonKey(key = "pagesize")
    int pageSize;
    @JsonKey(key = "rating")
    double rating;
    /**
     * Items come from the "locs" array, one UserLocation each.
     */
    @JsonKey(key = "locs")
    ArrayList<UserLocation> locations;

    public String getRegion() {
        return region;
    }

    public String getDistrict() {
        return district;
    }

    public double getTotal() {
        return total;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public double getRating() {
        return rating;
    }

    public ArrayList<UserLocation> getLocations() {
        return locations;
    }

    public WeatherInfo getAccountInfo() {
        return accountInfo;
    }

    public OpResult getWeatherInfo() {
        return weatherInfo;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // optJSONObject returns null when the key is missing or not an object, so the field is
        // then left as it was.
        JSONObject jo = jsonObject.optJSONObject("weatherinfo");
        if (jo != null) {
            weatherInfo = new OpResult();
            weatherInfo.parseJson(jo);
        }
    }
}
