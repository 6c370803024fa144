/*
 * Carries station, aurora, noid and op values for an album weather query and builds its path from
 * the RemoteServer API host, "/album/weather?" and the query string.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class AlbumWeatherRequest extends ApiRequest {

	@LabeledField(name = "stid")
	int stationId;
	@LabeledField(name = "aurid")
	int auroraId;
	@LabeledField(name = "noid")
	int noId;
	/**
	 * op starts at 0 until setOp changes it.
	 */
	@LabeledField(name = "op")
	int op = 0;
	
	public AlbumWeatherRequest() {
	}
	
	public void setStationId(int value) {
		stationId = value;
	}

	public void setNoId(int value) {
		noId = value;
	}

	public void setAuroraId(int value) {
		auroraId = value;
	}
	
	public void setOp(int value) {
		op = value;
	}
	
	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/album/weather?"
				+ getQueryString();
	}

}
