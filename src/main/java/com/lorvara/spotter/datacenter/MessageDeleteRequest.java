/*
 * Builds a message deletion request. It targets deleterelation when a related urid is set and
 * plain delete otherwise, with ids sent as a parenthesised MSIDS value.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.util.StringUtil;

public class MessageDeleteRequest extends ApiRequest {
	@LabeledField(value = "MSIDS")
	String messageIds;
	
	@LabeledField(value = "RURID")
	String relatedUrid;
	
	int op;
	
	public void setMessageIds(int ids){
		// Only one id fits: 15 becomes "(15)".
		this.messageIds = "(" + ids + ")";
	}
	
	public int getOp() {
		return op;
	}


	public void setOp(int op) {
		this.op = op;
	}
	
	public void setRelatedUrid(String relatedUrid){
		this.relatedUrid = relatedUrid;
	}
	
	@Override
	public String getPath(){
		// A null or empty relatedUrid selects the plain delete endpoint.
		if(StringUtil.isNotEmpty(relatedUrid)){
			return RemoteServer.getInstance().getApiHost() + "/message/deleterelation" + "?" + getQueryString();
		}
		return RemoteServer.getInstance().getApiHost() + "/message/delete" + "?" + getQueryString();
	}
}
