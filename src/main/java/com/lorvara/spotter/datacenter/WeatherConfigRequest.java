package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class WeatherConfigRequest extends ApiRequest {

	@LabeledField(name = "fromlat")
	String fromLat;
	@LabeledField(name = "fromlng")
	String fromLng;
	
	public WeatherConfigRequest() {
        setValid(true);
        setDirty(true);
	}
	
	/**
	 * x is sent as fromlat and y as fromlng.
	 */
	public void setLocation(double x, double y) {
		fromLat = "" + x;
		fromLng = "" + y;
	}
	
	/**
	 * getUrl returns the endpoint without parameters; getPath appends the query string.
	 */
	@Override
	public String getUrl() {
		return RemoteServer.getInstance().getApiHost() + "/weather/config?";
	}
	
	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/weather/config?"
				+ getQueryString();
	}

}
