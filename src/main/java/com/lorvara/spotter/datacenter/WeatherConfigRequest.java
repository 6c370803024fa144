/*
 * Weather config request that sends a position as fromlat and fromlng and is valid and dirty from
 * construction.
 */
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
	 * latitude is sent as fromlat and longitude as fromlng.
	 */
	public void setLocation(double latitude, double longitude) {
		// Stored as decimal text, e.g. 1.5 gives "1.5".
		fromLat = "" + latitude;
		fromLng = "" + longitude;
	}
	
	@Override
	public String getUrl() {
		// The bare endpoint without query parameters; getPath adds them.
		return RemoteServer.getInstance().getApiHost() + "/weather/config?";
	}
	
	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/weather/config?"
				+ getQueryString();
	}

}
