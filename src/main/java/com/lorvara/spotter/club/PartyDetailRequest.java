/*
 * Requests party detail with a location, keyed by "pid" and "hosturid". The constructor seeds the
 * starting location from LocoLocation's best fix. getPathValue returns overrideData once it has
 * been set and otherwise defers to the parent's value.
 */
package com.lorvara.spotter.club;

import android.content.Context;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.datacenter.BaseLocationRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyDetailRequest extends BaseLocationRequest {
	@LabeledField(value="pid")
	String partyId;

	@LabeledField(value="hosturid")
	String hostUrid;

	Object overrideData;

	public PartyDetailRequest(Context context) {
		super();
		// The location is read once here, so the request carries the fix from when it was created,
		// not from when it is sent.
		setFromLocation(LocoLocation.getInstance(context).getBestLocation());
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public void setHostUrid(String hostUrid) {
		this.hostUrid = hostUrid;
	}

	/**
	 * Writes the same hostUrid field as setHostUrid, so whichever of the two is called last wins.
	 */
	public void setOrganizerId(String hostUrid) {
		this.hostUrid = hostUrid;
	}

	public void setOverrideData(Object data) {
		overrideData = data;
	}

	@Override
	public Object getPathValue () {
		return overrideData != null ? overrideData : super.getPathValue();
	}

	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/party/detail?" + getQueryString();
	}
}
