/*
 * Reply holding the list of WeatherInfo2 entries under "weather"; getWeatherCount treats a missing
 * list as empty, giving 0.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

import java.util.ArrayList;

public class WeatherListResponse extends JsonModel {

	@JsonKey(key = "weather")
	ArrayList<WeatherInfo2> weather;

	public ArrayList<WeatherInfo2> getWeather() {
		return weather;
	}
	
	public int getWeatherCount() {
		return weather == null ? 0 : weather.size();
	}
}
