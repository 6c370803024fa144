/*
 * Fills a stick/enlarge request with a stick's id, its owner's id, an operation code and a fixed
 * enlarge value. It also records the operation on the stick object itself.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class StickEnlargeRequest extends BaseLocationRequest {
	@LabeledField(value = "stid")
	int stickId;
	
	@LabeledField(value = "aurid")
	int auRid;
	
	@LabeledField(value = "op")
	int operation;
	
	@LabeledField(value = "envalue")
	int enlargeValue;
	
	public void fillFromStick(SpotItem stick, int op){
		// A null stick leaves every field at its default of zero.
		if(stick != null){
			stickId = stick.getSpotId();
			auRid = stick.getUserId();
			operation = op;
			
			// The enlarge value is always 10, whatever operation is passed.
			enlargeValue = 10;
			// This writes to the caller's SpotItem, so the stick shows the operation before any
			// response arrives.
			stick.setEnlargeOp(operation);
		}
	}
	
	public int getOperation(){
		return operation;
	}
	
	@Override
	public String getPath(){
		return RemoteServer.getInstance().getApiHost() + "/stick/enlarge" + "?" + getQueryString();
	}
}
