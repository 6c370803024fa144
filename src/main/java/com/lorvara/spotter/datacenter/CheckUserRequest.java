/*
 * Request that names one user and builds the "/user/checkuser?" path on the API host with the
 * query string.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class CheckUserRequest extends ApiRequest {
	
	@LabeledField(name = "user")
	String user;
	
	public void setUser(String value) {
		user = value;
	}

	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/user/checkuser?"
				+ getQueryString();
	}

}
