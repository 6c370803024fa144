/*
 * A user record filled from JSON, with alternate key names allowed for several fields. Ids and the
 * friend flag are stored as strings and converted when read or set. parse also reads a nested
 * "info" object into the same instance. follow sends a request for this user and, only on success,
 * saves the user through UserMatcher.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.datacenter.storage.UserMatcher;
import com.lorvara.spotter.datacenter.parser.GroupStore;
import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import org.json.JSONObject;

public class UserBase extends ParcelableInfo {

	@JsonKey(name = "urid", alias = "URID")
	private String userIdStr;
	
	@JsonKey(name = "login_id")
	String loginId;
	
	@JsonKey(name = "id", alias = "FRID")
	private String friendId;

	@JsonKey(name = "user", alias = "username", secondAlias = "UserName")
	private String userName;
	
	@JsonKey(name = "nickname")
	String nickname;
	
	@JsonKey(name = "isfriend", alias = "isattent")
	private String friendFlag;
	
	@JsonKey(name = "ischecked")
	private boolean checked  = false;
	
	@JsonKey(name = "common")
	private int commonCount = 0;

	boolean loaded;

	public UserBase() {
		
	}
	
	/**
	 * Argument order is name then id, the reverse of the three-argument constructor, which takes
	 * the id first.
	 */
	public UserBase(String userName, String userIdStr) {
		this.userName = userName;
		this.userIdStr = userIdStr;
	}
	
	public UserBase(String userId, String userName, String nickname) {
		this.userName = userName;
		this.userIdStr = userId;
		this.nickname = nickname;
	}

	/**
	 * friendId is kept as text and parsed on each read; setFriendId(42) stores "42".
	 */
	public int getFriendId() {
		return FormatUtil.parseInt(friendId);
	}
	
	public void setFriendId(int id) {
		this.friendId = "" + id;
	}
	
	public String getLoginId() {
		return loginId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getDisplayName() {
		return StringUtil.isNotEmpty(nickname) ? nickname : userName;
	}

	public String getUserIdStr() {
		return userIdStr;
	}
	
	public void setUserIdStr(String userIdStr) {
		this.userIdStr = userIdStr;
	}

	/**
	 * Only the exact string "1" means friend; setFriend(false) stores "" rather than "0".
	 */
	public boolean isFriend() {
		return "1".equals(friendFlag);
	}

	public void setFriend(boolean isFriend) {
		if (isFriend) {
			friendFlag = "1";
		} else {
			friendFlag = "";
		}
	}

	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean check) {
		this.checked = check;
	}
	
	public int getCommonCount() {
		return commonCount;
	}
	
	public void setCommonCount(int count) {
		this.commonCount = count;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Values inside "info" are parsed after the outer ones into this same object, and since parse
	 * calls itself, nested "info" objects are followed at every depth.
	 */
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json.optJSONObject("info") != null) {
			parse(json.optJSONObject("info"));
		}
	}
	
	public static final Parcelable.Creator<UserBase> CREATOR = new UserBaseCreator();
	
	/**
	 * Returns 0 on success and -1 when the request fails, in which case nothing is saved.
	 * Integer.valueOf throws NumberFormatException if userIdStr is null or not numeric.
	 */
	public int follow(LocoApplication app) {
		int result = 0;
		String url = RemoteServer.getInstance().buildUrl(Integer.valueOf(userIdStr), 2);
		if (GroupStore.request(url, app)) {
			new UserMatcher(app.getDbHelper().getDatabase()).save(app, this, 0, 1);
		} else {
			result = -1;
		}
		return result;
	}
}
