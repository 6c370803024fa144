/*
 * One share target: a share path for a note, activity or party, optional content, the account id
 * and a timestamp in seconds. toJson turns an item into a url-plus-content object, listToJson
 * joins many into a JSON array string, and parseErrno reads the errno of a reply.
 */
package com.lorvara.spotter.datacenter;

import android.content.Context;

import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareItem {
	public String path;
	public String content;
	public String title;
	public int urid;
	public int timestamp;
	public int id;
	public int actType;

	public ShareItem() {

	}

	/**
	 * Types 1, 2 and 3 pick the note, activity and party share paths; any other type leaves path
	 * null. urid is the signed-in account's, and timestamp is in seconds.
	 */
	public ShareItem(Context context, int type, String id, String shareTo) {
		switch (type) {
		case 1:
			path = "/note/share?ID=" + id + "&shareto=" + shareTo;
			break;
		case 2:
			path = "/activity/share?ID=" + id + "&shareto=" + shareTo;
			break;
		case 3:
			path = "/party/share?ID=" + id + "&shareto=" + shareTo;
			break;
		}
		urid = FormatUtil.parseInt(AppPreferences.getUrid(context));
		// Seconds since the epoch, narrowed to int.
		timestamp = (int) (System.currentTimeMillis() / 1000);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The timestamp is appended to the path as a time parameter. Content is added only
			// when non-empty, and a JSON error leaves the object as built so far.
			json.put("url", path + "&time=" + timestamp);
			if (StringUtil.isNotEmpty(content)) {
				json.put("content", content);
			}
		} catch (Exception e) {
		}
		return json;
	}

	public static String listToJson(List<ShareItem> items) {
		JSONArray json = new JSONArray();
		if (items != null && items.size() > 0) {
			for (ShareItem item : items) {
				json.put(item.toJson());
			}
		}
		return json.toString();
	}

	public static int parseErrno(String data) {
		int errno = 255;
		try {
			// Returns 255 when the text is not JSON or has no usable errno.
			errno = new JSONObject(data).optInt("errno", 255);
		} catch (Exception e) {
		}
		return errno;
	}
}
