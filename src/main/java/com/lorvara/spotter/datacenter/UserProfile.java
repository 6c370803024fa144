package com.lorvara.spotter.datacenter;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class UserProfile extends JsonModel {
    @JsonKey(key = "accountinfo")
    WeatherInfo accountInfo;
    OpResult weatherInfo;

    public WeatherInfo getAccountInfo() {
        return accountInfo;
    }

    public OpResult getWeatherInfo() {
        return weatherInfo;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        JSONObject jo = jsonObject.optJSONObject("weatherinfo");
        if (jo != null) {
            weatherInfo = new OpResult();
            weatherInfo.parseJson(jo);
        }
    }
}
