/*
 * A user entry that carries four weather counts: sun, cloudy, windy and cold.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;

import org.json.JSONObject;

public class WeatherInfo extends User {

    @JsonKey(name = "sun")
    int sunny;

    @JsonKey(name = "cloudy")
    int cloudy;

    @JsonKey(name = "windy")
    int windy;

    @JsonKey(name = "cold")
    int cold;


    public int getSunny() {
        return sunny;
    }

    public int getCloudy() {
        return cloudy;
    }

    public int getWindy() {
        return windy;
    }

    public int getCold() {
        return cold;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // When info is present, its object goes through this method again, so the counts can come
        // from inside info as well as from the top level.
        if(json.has("info")) {
            parseJson(json.optJSONObject("info"));
        }
    }
}
