/*
 * Base for requests that send a starting position: callers store a latitude and longitude as text,
 * and getQueryParams adds them as fromlat and fromlng to the parameters the parent builds.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.util.LatLng2;
import com.lorvara.util.StringUtil;

import java.util.Map;

public abstract class BaseLocationRequest extends ApiRequest {

	public String fromLat;
	public String fromLng;

	/**
	 * Expects [latitude, longitude]; null or any other length is ignored and keeps the earlier
	 * values.
	 */
	public void setFromLocation(double[] location) {
        if (location != null && location.length == 2) {
            this.fromLat = "" + location[0];
            this.fromLng = "" + location[1];
        }
    }
	
	/** The same as setFromLocation, the name the party requests use. */
	public void setLocation(double[] location) {
		setFromLocation(location);
	}

	public void setLocation(LatLng2 location) {
		if (location != null) {
			setFromLocation(new double[]{location.latitude, location.longitude});
		}
	}

	@Override
	protected Map<String, String> getQueryParams() {
		Map<String, String> params =  super.getQueryParams();
		// Both parts must be non-empty, otherwise the parent's map is returned unchanged.
		if (StringUtil.isNotEmpty(fromLat) && StringUtil.isNotEmpty(fromLng)) {
			params.put("fromlat", fromLat);
			params.put("fromlng", fromLng);
		}
		return params;
	}
}
