/*
 * Builds a request to the friend/set endpoint from a friend's urid and an operation code, sent
 * under the f_urid and op labels.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class FriendSetRequest extends ApiRequest {
	User friend;
	
	@LabeledField(value = "f_urid")
	String friendUrid;
	
	@LabeledField(value = "op")
	int operation;
	
	public void setFriend(User user){
		friend = user;
		
		// A null user stores null as the friend but leaves any earlier friendUrid in place.
		if(friend != null){
			setFriendUrid(friend.getUrid());
		}
	}
	
	public User getFriend(){
		return friend;
	}
	
	public void setFriendUrid(String urid){
		this.friendUrid = urid;
	}
	
	public void setOperation(int operation){
		this.operation = operation;
	}
	
	public int getOperation(){
		return operation;
	}
	
	@Override
	public String getPath(){
		// The host comes from the RemoteServer singleton, and the labelled fields are appended as
		// the query string each time the path is built.
		return RemoteServer.getInstance().getApiHost() + "/friend/set" + "?" + getQueryString();
	}
}
