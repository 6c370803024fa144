package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A comment as SimpleCommentHolder shows it: the author (read from the same object, as in
 * Comment), the mentioned user, the time in seconds and the content parts.
 */
public class CommentInfo extends JsonModel {
	@JsonKey(name = "atUser")
	UserBase atUser;
	@JsonKey(name = "contents")
	ArrayList<NoteContent> contents;
	@JsonKey(name = "time")
	long time;

	UserBase user;

	@Override
	public void parseJson(JSONObject value) {
		super.parseJson(value);
		user = new UserBase();
		user.parseJson(value);
	}

	public UserBase getUser() {
		return user;
	}

	public UserBase getAtUser() {
		return atUser;
	}

	public ArrayList<NoteContent> getContents() {
		return contents;
	}

	public long getTime() {
		return time;
	}
}
