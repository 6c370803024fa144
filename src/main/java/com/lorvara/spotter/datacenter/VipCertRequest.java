/*
 * VIP certification request carrying a certificate type and data text, both tagged NamedField; its
 * path is "/user/vipcert?" plus the query string.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.NamedField;

public class VipCertRequest extends ApiRequest {
	
	@NamedField(name = "certtype")
	String certType;
	@NamedField(name = "data")
	String data;
	
	public void setCertType(String value) {
		certType = value;
	}
	
	public void setData(String value) {
		data = value;
	}
	
	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/user/vipcert?"
				+ getQueryString();
	}
}
