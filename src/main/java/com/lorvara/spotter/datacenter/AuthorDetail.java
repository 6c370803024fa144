/*
 * Extends SpotItem2 with a crown value, a second user read from the reply, and focused and blocked
 * flags that only the setters change. The JSON parse fills the inherited fields first and then the
 * extra user. Unparceling starts from an empty instance and lets readFields fill it.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;

public class AuthorDetail extends SpotItem2 {
	@JsonKey(key="crown")
	String crown;
	
	boolean focused;
	User fUser;
	boolean blocked;

	public User getFUser() { return fUser; }

	public void setFocused(boolean focus) {
		this.focused = focus;
	}
	
	public boolean isFocused() { return focused; }

	public void setBlocked(boolean block) {
		this.blocked = block;
	}
	
	public boolean isBlocked() { return blocked; }

	// 标注类型重载
	@Override
	public int getLayoutType() { return 263; }
	
	/**
	 * The crown arrives as a string and is converted by FormatUtil.parseInt on every call.
	 */
	public int getCrownValue() { return FormatUtil.parseInt(crown); }
	
	@Override
	public void parseJson(JSONObject object) {
		super.parseJson(object);
		
		// fUser is built only when the reply has f_urid, so getFUser returns null otherwise.
		// Missing fusername or nickname keys become empty strings through optString.
		if(object.has("f_urid")) {
			fUser = new User();
			fUser.setUrid(object.optString("f_urid"));
			fUser.setUsername(object.optString("fusername"));
			fUser.setNickname(object.optString("nickname"));
		}
	}

	@Override
	public Creator<? extends ParcelableEntity> getCreator() { return CREATOR; }

	public static final Parcelable.Creator<AuthorDetail> CREATOR = new Parcelable.Creator<AuthorDetail>() {
		public AuthorDetail createFromParcel(Parcel in) {
			AuthorDetail item = new AuthorDetail();
			item.readFields(in); 
			return item;
		}
		public AuthorDetail[] newArray(int size) {
			return new AuthorDetail[size];
		}
	};
}
