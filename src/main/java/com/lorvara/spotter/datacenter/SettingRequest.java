/*
 * Builds the privacy setting request: op "1" for public and op "2" otherwise, while privacy is "1"
 * in both cases.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class SettingRequest extends ApiRequest {
	@LabeledField(name = "privacy")
	String privacy;
	@LabeledField(name = "op")
	String operation;
	
	public void setPublic(boolean isPublic) {
		if(isPublic) {
			privacy = "1";
			operation = "1";
		} else {
			privacy = "1";
			operation = "2";
		}
	}
	
	/** A hidden trace is a private one. */
	public void setTraceHidden(boolean hidden) {
		setPublic(!hidden);
	}

	@Override
	public String getUrl() {
		return RemoteServer.getInstance().getApiHost() + "/function/setting?" + getQueryString();
	}
}
