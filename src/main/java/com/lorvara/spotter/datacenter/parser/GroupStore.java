package com.lorvara.spotter.datacenter.parser;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.datacenter.NoteContent;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.spotter.http.HttpUtil;

import org.json.JSONObject;

/**
 * Reads the server's answers and the JSON of notes into their models.
 */
public class GroupStore {

	/** Fills the @JsonKey fields of item from json, past any parse override of the item. */
	public static void parseInto(ParcelableInfo item, JSONObject json) {
		item.readJson(json);
	}

	/** One content of a note, or null for no object. */
	public static NoteContent parseContent(JSONObject json) {
		if (json == null) return null;
		NoteContent content = new NoteContent();
		content.fromJson(json);
		return content;
	}

	/** The envelope of a response text, or null when it is no JSON object. */
	public static ParsedContent parseResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			ParsedContent result = new ParsedContent();
			result.code = json.optInt("errno", -1);
			result.text = json.optString("msg");
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/** GETs url and tells whether the server answered with success. */
	public static boolean request(String url, LocoApplication app) {
		ParsedContent result = parseResult(HttpUtil.get(url));
		return result != null && result.code == 0;
	}
}
