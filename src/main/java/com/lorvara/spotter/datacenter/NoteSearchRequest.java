/*
 * Builds the query for note, stick and album lists. setType chooses the endpoint in getUrl,
 * presets fade or refresh, and decides which user field setUrId fills, so setType has to come
 * before setUrId. Position, withstid and tag are copied from a SpotItem2 or SpotLocation2. The
 * stid field doubles as the paging cursor: onDataLoaded stores it and getNextCursor returns it.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class NoteSearchRequest extends PagedGeoRequest {
	@LabeledField(value="fade")
	int fade;
	@LabeledField(value="lat")
	String lat;
	@LabeledField(value="lng")
	String lng;
	@LabeledField(value="stid")
	String stid;
	@LabeledField(value="withstid")
	String withStid;
	@LabeledField(value="refresh")
	String refresh;
	
	@LabeledField(value="tag")
	String tag;
	
	@LabeledField(value="furid")
	String furId;
	@LabeledField(value="withurid")
	String withUrId;
	
	@LabeledField(value="pid")
	String pid;
	@LabeledField(value="hosturid")
	String hostUrid;
	
	@LabeledField(value="flyto")
	int flyTo = 1;

	/**
	 * Not a query field; it is kept only so that getAuthor can hand it back.
	 */
	SpotItem2 author;
	
	int type;
	
	public NoteSearchRequest() {
		setPaged(true);
	}
	
	/**
	 * Type 2 sets fade to 2 and type 15 sets refresh to "1". Neither value is reset if the type is
	 * changed later.
	 */
	public void setType(int type) {
		this.type = type;
		
		if(2 == type)
			fade = 2;
		if(15 == type)
			refresh = "1";
	}
	
	public void setLatLng(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}
	
	/**
	 * Copies the same values as setAuthor, but without keeping the object; a null argument changes
	 * nothing.
	 */
	public void setAuthorInfo(SpotLocation2 info) {
		if(info != null) {
			setLatLng(""+info.getLatitude(), ""+info.getLongitude());
			setWithStid(""+info.getWithStid());
			tag = info.getLocType();
		}
	}

	public void setAuthor(SpotItem2 info) {
		this.author = info;
		if(info != null) {
			setLatLng(""+info.getLatitude(), ""+info.getLongitude());
			setWithStid(""+info.getWithStid());
			tag = info.getLocType();
		}
	}
	public SpotItem2 getAuthor() { return author; }
	
	@Override
	public void setPage(int page) {
		super.setPage(page);
		if(page == 1)
			setFirstPage(true);
		else
			setFirstPage(false);
	}
	
	@Override
	public void onDataLoaded(String stid) {
		this.stid = stid;
	}
	
	@Override
	public String getNextCursor() {
		return stid;
	}

	/** "0" asks for the first page again. */
	public void setStid(String stid) {
		this.stid = stid;
	}

	public String getStid() {
		return stid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setHostUrid(String hostUrid) {
		this.hostUrid = hostUrid;
	}
	public void setWithStid(String stid) {
		this.withStid = stid;
	}
	/**
	 * Type 0 fills withurid and any other type fills furid, based on the type set at the time of
	 * the call.
	 */
	public void setUrId(String id) {
		if(type == 0)
			withUrId = id;
		else
			furId = id;
	}
	
	@Override
	public String getUrl() {
		// Types 0, 2 and 15 share the searchall path. Any type without a case leaves the URL null.
		String url = null;
		switch(type) {
		case 0:
		case 2:
		case 15:
			url = RemoteServer.getInstance().getApiHost()
				+ "/note/searchall?" + getQueryString();
			break;
			
		case 11:
			url = RemoteServer.getInstance().getApiHost()
				+ "/stick/tplist?" + getQueryString();
			break;
			
		case 12:
			url = RemoteServer.getInstance().getApiHost()
				+ "/stick/collectlist?" + getQueryString();
			break;
			
		case 13:
			url = RemoteServer.getInstance().getApiHost()
				+ "/stick/list?" + getQueryString();
			break;
			
		case 14:
			url = RemoteServer.getInstance().getApiHost()
				+ "/album/burstlist?" + getQueryString();
			break;
			
		case 16:
			url = RemoteServer.getInstance().getApiHost()
				+ "/album/story?" + getQueryString();
			break;
			
		case 17:
			url = RemoteServer.getInstance().getApiHost()
				+ "/party/albumlist?" + getQueryString();
			break;
		}
		
		return url;
	}

}
