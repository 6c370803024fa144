/*
 * Request to the party sub path under the API host, carrying pid and hosturid as labeled fields
 * and subtitle as a named field; it is reported as not cacheable. The setPartyId, setClubId and
 * setContent setters write the same three fields as setPid, setHostUrid and setSubtitle, so
 * whichever is called last wins.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class PartySubRequest extends ApiRequest {
	@LabeledField(value = "pid")
	String pid;

	@LabeledField(value = "hosturid")
	String hostUrid;

	@NamedField(value = "subtitle")
	String subtitle;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setHostUrid(String hostUrid) {
		this.hostUrid = hostUrid;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/** The party, its organizer and the line of text, under the names PartyAttendHolder uses. */
	public void setPartyId(String pid) {
		this.pid = pid;
	}

	public void setClubId(String hostUrid) {
		this.hostUrid = hostUrid;
	}

	public void setContent(String subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	public String getUrl() {
		return RemoteServer.getInstance().getApiHost() + "/party/sub?"
			+ getQueryString();
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
}
