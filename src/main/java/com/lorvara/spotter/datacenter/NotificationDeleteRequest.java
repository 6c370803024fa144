/*
 * Builds a request to user/delnotifications that sends a parenthesised notification id under the
 * ntids label.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class NotificationDeleteRequest extends ApiRequest {
	@LabeledField(value = "ntids")
	String notificationIds;
	
	/**
	 * This field is separate from notificationIds and has no label. Setting it does not change
	 * what is sent as ntids.
	 */
	int notificationId;
	
	public void setNotificationIds(int ids){
		// A single int is wrapped, so 8 becomes "(8)".
		this.notificationIds = "(" + ids + ")";
	}
	
	public int getNotificationId(){
		return notificationId;
	}
	
	public void setNotificationId(int id){
		this.notificationId = id;
	}
	
	@Override
	public String getPath(){
		return RemoteServer.getInstance().getApiHost() + "/user/delnotifications" + "?" + getQueryString();
	}
}
