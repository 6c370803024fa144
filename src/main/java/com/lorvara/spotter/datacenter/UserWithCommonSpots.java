/*
 * A user that also carries the list of Trace objects parsed from "commons". After parsing,
 * commonCount is replaced by the size of that list.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserWithCommonSpots extends UserBase {

	@JsonKey(name = "commons")
	ArrayList<Trace> commons;

	public ArrayList<Trace> getCommons() {
		return commons;
	}
	
	public int getCommonsSize() {
		List<Trace> spots = getCommons(); 
		return spots == null ? 0 : spots.size();
	}
	
	/**
	 * Throws if the list is null or the index is outside 0 to size-1.
	 */
	public SpotElement getCommonSpot(int which) {
		return getCommons().get(which);
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		
		// Overwrites any "common" value read from JSON; a missing list gives 0.
		setCommonCount(getCommonsSize());
	}
}
