/*
 * Account upgrade request carrying a user, password and email. The password field is tagged
 * NamedField, while the others use LabeledField. Its path is "/User/upgrade?" plus the query
 * string.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class UpgradeRequest extends ApiRequest {
	
	@LabeledField(name = "user")
	String user;
	@NamedField(name = "passwd")
	String passwd;
	@LabeledField(name = "email")
	String email;
	
	public void setUser(String value) {
		user = value;
	}

	public void setPasswd(String value) {
		passwd = value;
	}

	public void setEmail(String value) {
		email = value;
	}

	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/User/upgrade?"
				+ getQueryString();
	}
}
