/*
 * Query for one page of a note's take-parts, by aurid and stid, sent to the gettakeparts path
 * under the API host. The page field starts at 1 and is sent as a labeled field like the ids.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class TakePartsRequest extends ApiRequest {
	@LabeledField(value = "aurid")
	String aurId;
	
	@LabeledField(value = "stid")
	String stid;

	@LabeledField(value = "page")
	int page = 1;
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setAurId(String aurId) {
		this.aurId = aurId;
	}

	public void setStid(String stid) {
		this.stid = stid;
	}
	
	@Override
	public String getUrl() {
		return RemoteServer.getInstance().getApiHost()
						+ "/stick/gettakeparts?" + getQueryString();
	}
}
