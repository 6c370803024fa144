/*
 * Builds a request to stick/fadeop from a stick id, an author id and an operation code, each set
 * separately.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class StickFadeRequest extends ApiRequest {
	@LabeledField(value = "stid")
	int stickId;
	
	@LabeledField(value = "aurid")
	int auRid;
	
	@LabeledField(value = "op")
	int operation = 1;
	
	public void setStickId(int id){
		this.stickId = id;
	}
	
	public void setAuRid(int auRid){
		this.auRid = auRid;
	}
	
	public void setOperation(int op){
		this.operation = op;
	}
	
	@Override
	public String getPath(){
		return RemoteServer.getInstance().getApiHost() + "/stick/fadeop" + "?" + getQueryString();
	}
}
