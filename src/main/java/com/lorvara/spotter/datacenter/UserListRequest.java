/*
 * Paged request behind many user lists. Mode chooses the endpoint in getPath, the field that
 * setAuroraId and setUser write, and the field that holds the paging cursor. setMode must come
 * before those two setters, because they branch on mode when called and values are never moved
 * afterwards.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.util.FormatUtil;

public class UserListRequest extends PagedGeoRequest {

	@LabeledField(name="lat")
	String latitude;
	@LabeledField(name="lng")
	String longitude;
    @LabeledField(name="stid")
    String stationId;
	@LabeledField(name="aurid")
	String auroraId;
    @LabeledField(name="hosturid")
    String hostUrid;
    @LabeledField(name="f_urid")
    String fUrid;
	@LabeledField(name="FRID")
	String frid;
    @LabeledField(name="afid")
    String afid;
    @LabeledField(name="actime")
    String acTime;
    @LabeledField(name="attention")
    String attention;
	@LabeledField(name="user")
	String user;
    @LabeledField(name="key")
    String key;
    @LabeledField(name="type")
    String type;
    @LabeledField(name="acid")
    String acid;
    @LabeledField(name="lcid")
    String lcid;
    @LabeledField(name="pid")
    String pid;
    @NamedField(name="contacts")
    String contacts;
    @LabeledField(name="order")
    String order;
    @LabeledField(name="limit")
    String limit;

	/**
	 * Valid from construction; no other field is given a value here.
	 */
	public UserListRequest() {
        setValid(true);
	}


	/**
	 * Stored as decimal text, e.g. 39.9 and 116.4 give "39.9" and "116.4".
	 */
	public void setLocation(double lat, double lng) {
		latitude = "" + lat;
		longitude = "" + lng;
	}

	/**
	 * 0 until setMode is called, which selects the friend list path.
	 */
	private int mode;
    public void setMode(int value) {
        mode = value;
    }
	public void setStationId(String value) {
		stationId = value;
	}
	public void setAuroraId(String value) {
        // party user lists, party invite lists and member lists are keyed by the host
        if (mode == 9
                || mode == 10
                || mode == 12) {
            hostUrid = value;
        } else {
            auroraId = value;
        }
	}
    public void setFUrid(String value) {
        fUrid = value;
    }

	public void setUser(String value) {
        // Encoded before storing; mode 11 sends it as key, and every other mode as user.
        value = FormatUtil.urlEncode(value);
        if (mode == 11) {
            key = value;
        } else {
            user = value;
        }
	}
    public void setAcid(String value) {
        acid = value;
    }
    public void setLcid(String value) {
        lcid = value;
    }
    public void setPid(String value) {
        pid = value;
    }
    public void setContacts(String value) {
        contacts = value;
    }
    public void setOrder(String value) {
        order = value;
    }
    /** At most this many users in one reply. */
    public void setLimit(long value) {
        // Stored as decimal text, e.g. 20 becomes "20".
        limit = "" + value;
    }
	@Override
	public void onDataLoaded(String nextCursor) {
		// Mode 7 pages by afid, mode 8 by actime, and every other mode by FRID; getNextCursor
		// reads the same field back.
		switch (mode) {
		case 7:
			afid = nextCursor;
			break;
		case 8:
			acTime = nextCursor;
			break;
		default:
			frid = nextCursor;
			break;
		}
	}

	@Override
	public String getNextCursor() {
		switch (mode) {
		case 7:
			return afid;
		case 8:
			return acTime;
		default:
			return frid;
		}
	}

	@Override
	public String getPath() {
		String path = "";
		switch (mode) {
		case 5:
            // Falls through to the default path, so mode 5 is the friend list with attention set
            // to 1; the field keeps that value on later calls.
            attention = "1";
        default:
            // Every mode without its own case, including 0 and 2, uses the friend list.
            path = RemoteServer.getInstance().getApiHost() + "/friend/list?" + getQueryString();
            break;
		case 4:
			path = RemoteServer.getInstance().getApiHost() + "/album/userlist?" + getQueryString();
			break;
		case 3:
			path = RemoteServer.getInstance().getApiHost() + "/user/searchuser?" + getQueryString();
			break;
		case 7:
			path = RemoteServer.getInstance().getApiHost() + "/activity/feeds?" + getQueryString();
			break;
		case 8:
			path = RemoteServer.getInstance().getApiHost() + "/activity/userlist?" + getQueryString();
			break;
		case 6:
			path = RemoteServer.getInstance().getApiHost() + "/recommend/face2face?" + getQueryString();
			break;
		case 1:
			path = RemoteServer.getInstance().getApiHost() + "/friend/recommend?" + getQueryString();
            break;
        case 9:
            path = RemoteServer.getInstance().getApiHost() + "/party/userlist?" + getQueryString();
            break;
        case 10:
            path = RemoteServer.getInstance().getApiHost() + "/party/inviteuserlist?" + getQueryString();
            break;
        case 11:
            // Set before the query string is built, so this call already includes it.
            type = "3";
            path = RemoteServer.getInstance().getApiHost() + "/search/bykey?" + getQueryString();
            break;
        case 12:
            path = RemoteServer.getInstance().getApiHost() + "/user/members?" + getQueryString();
            break;
        }
		return path;
	}

}
