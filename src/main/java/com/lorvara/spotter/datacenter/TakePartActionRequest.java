/*
 * A single request type for three actions on a take-part: action 1 sets its mask flag, action 2
 * its like flag, and any other action deletes it. setTakePart copies the stid, taker id and
 * take-part id into the labeled fields, and a null argument leaves them as they were.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class TakePartActionRequest extends ApiRequest {
	@LabeledField(value = "stid")
	int stid;
	
	@LabeledField(value = "aurid")
	int aurId;
	
	@LabeledField(value = "tpid")
	int tpId;
	
	/**
	 * action and value carry no LabeledField; action selects the path, and getUrl appends value
	 * itself as ismask or islike.
	 */
	int action;
	int value;
	
	public int getAction() {	
		return action;
	}
	
	public void setAction(int action ){
		this.action = action;
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value){
		this.value = value;
	}
	
	public void setTakePart(TakePart tp){
		if(tp != null) {
			this.stid = tp.getStid();
			this.aurId = tp.getTakerId();
			this.tpId = tp.getTpId();
		}
	}
	
	@Override
	public String getUrl() {
		String url = null;
		switch(action){
			case 1: { // 修改 TakePart 保密性
				url = RemoteServer.getInstance().getApiHost()
								+ "/takepart/mask?" + getQueryString() + "&ismask=" + value;	
			}break;
			
			case 2: { // 修改 TakePart 是否喜爱
				url = RemoteServer.getInstance().getApiHost()
								+ "/takepart/like?" + getQueryString() + "&islike=" + value;	
			}break;
			
			// Every action other than 1 and 2, including the default 0, builds the delete URL.
			default: { // 删除 TakePart
				url = RemoteServer.getInstance().getApiHost()
								+ "/stick/deltakepart?" + getQueryString();				
			}break;
		}
		
		
		return url;
	}
	
}
