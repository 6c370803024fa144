/*
 * Login request through an outside account: token, sid and stype are set through setters and sent
 * as labeled query fields to the thirdlogin path under the API host. setType fills stype, the
 * account type string, and does not choose a request kind.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class ThirdLoginRequest extends ApiRequest {
	@LabeledField(value = "token")
	String token;
	
	@LabeledField(value = "sid")
	String sid;
	
	@LabeledField(value = "stype")
	String sType;
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	public void setType(String sType){
		this.sType = sType;
	}
	
	@Override
	public String getUrl() {
		return RemoteServer.getInstance().getApiHost()
						+ "/user/thirdlogin?" + getQueryString();
	}
}
