/*
 * A parcelable pair of texture and plist strings read from JSON. It supplies its own CREATOR for
 * unparcelling and a short string key derived from the plist value.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class TextureInfo extends ParcelableEntity {
	@JsonKey(key="texture")
	String texture;
	
	@JsonKey(key="plist")
	String plist;
	
	@Override
	public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
		return CREATOR;
	}
	
	/**
	 * Each unparcelled item starts empty and is filled by readFields, so field order has to match
	 * however the base class writes them.
	 */
	public static final Parcelable.Creator<TextureInfo> CREATOR = new Parcelable.Creator<TextureInfo>() {
		@Override
		public TextureInfo createFromParcel(Parcel source) {
			TextureInfo item = new TextureInfo();
			item.readFields(source);
			return item;
		}

		@Override
		public TextureInfo[] newArray(int size) {
			return new TextureInfo[size];
		}
	};
	
	public String getTexture(){
		return texture;
	}
	
	public String getPlist(){
		return plist;
	}
	
	public String getPlistKey(){
		// The key is "p" followed by the plist's hashCode; a hash of -5 gives "p-5". A null plist
		// gives an empty key, and two different plists with equal hashes share a key.
		return (plist!=null?"p" + plist.hashCode() :"");
	}
}
