/*
 * Builds a request to the message/ack endpoint that sends a list of message ids under the MSIDS
 * label.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class MessageAckRequest extends ApiRequest {
	@LabeledField(value = "MSIDS")
	String messageIds;
	
	public void setMessageIds(String ids){
		// The ids are wrapped as given; "3,7" becomes "(3,7)". No separator is added.
		this.messageIds = "(" + ids + ")";
	}
	
	@Override
	public String getPath(){
		return RemoteServer.getInstance().getApiHost() + "/message/ack" + "?" + getQueryString();
	}
}
