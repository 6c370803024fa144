/*
 * Builds the GET URL for the party list endpoints. The path is picked from listType and the query
 * string from getQueryString is appended. The constructor seeds the location from LocoLocation's
 * best fix and marks the location as required.
 */
package com.lorvara.spotter.club;

import android.content.Context;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.FormatUtil;

public class PartyListRequest extends PagedGeoRequest{
	@LabeledField(value = "type")
	String type = null;
	@LabeledField(value = "key")
	String key = null;
	int listType;
	@LabeledField(value = "ptnid")
	String ptnId;
	@LabeledField(value = "order")
	String order;
	@LabeledField(value = "hosturid")
	String hostUid;

	@LabeledField(value = "timetype")
	String timeType = "1";

	/** How far from the given place parties are looked for. */
	@LabeledField(value = "radius")
	String radius;
	
	public PartyListRequest(Context context){
		setLocation(LocoLocation.getInstance(context).getBestLocation());	//取自动定位的地址
		setLocationRequired(true);
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setHostUid(String hostUid) {
		this.hostUid = hostUid;
	}
	
	public void setKey(String key) {
		// Pass the raw text here, because FormatUtil.urlEncode is applied when the key is stored.
		this.key = FormatUtil.urlEncode(key);
	}

	public void setPtnId(String ptnId) {
		this.ptnId = ptnId;
	}
	
	public String getPtnId(){
		return ptnId;
	}

	public void setOrder(String order) {
		this.order = order;
	}
	
	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public void setRadius(long radius) {
		// The radius is stored as a decimal string, so 5000 becomes "5000".
		this.radius = "" + radius;
	}

	@Override
	public String getPath() {
		String url = null;
		// A listType of 0, or any value outside 1..5, leaves url null, and 2 and 5 share the
		// my-party path. Case 3 calls setType("1") before getQueryString so the search query
		// carries it, and that type stays set on the request afterwards.
		switch(listType){
		case 0:
			break;
		case 1:
			url = RemoteServer.getInstance().getApiHost() + "/party/list?" + getQueryString();
			break;
		case 2:
		case 5:
			url = RemoteServer.getInstance().getApiHost() + "/user/myparty?" + getQueryString();
			break;
		case 3:
			setType("1");
			url = RemoteServer.getInstance().getApiHost() + "/search/bykey?" + getQueryString();
			break;
		case 4:
			url = RemoteServer.getInstance().getApiHost() + "/party/storylist?" + getQueryString();
			break;
			
		}
		return url;
	}

}
