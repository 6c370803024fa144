/*
 * One user's take-part entry, read from JSON through annotated keys and then filled out further.
 * The content string is parsed again into a SpotPhoto, which supplies the label and image path,
 * and the whole entry object is also parsed as a User for the taker. Unparceling repeats the
 * SpotPhoto step because content travels as its raw JSON string. As a list row it reports order 9
 * and returns itself as its content.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.NamedItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.util.FormatUtil;

/**
 * 参与用户
 * 
 */
public class TakePart extends ParcelableEntity implements LayoutItem, NamedItem {
	@JsonKey(key="TPID")
	private int tpId = 0;
	
	@JsonKey(key="likenum")
	private int likeNum = 0;
	
	@JsonKey(key="cmtnum")
	private int cmtNum = 0;
	
	@JsonKey(key="ismask")
	private int isMask = 0;
	
	@JsonKey(key="islike")
	private int isLike = 0;
	
	/**
	 * These two are not read from JSON; only setPictures sets them.
	 */
	private int picMode = 0;
	private List<PhotoItem> pictures = null;
	
	@JsonKey(key="stid")
	private int stid = 0;
	@JsonKey(key="urid")
	private int urid = 0;
	
	@JsonKey(key="user")
	private String userName = null;
	
	/**
	 * Whatever the key-based parse puts here, parseJson replaces it with a User parsed from the
	 * whole entry object.
	 */
	@JsonKey(key="takeparter")
	User taker;
	@JsonKey(key="content")
	String contentJson;
	
	public int getTpId() { return tpId; }
	
	public User getTaker() { return taker; }

	/**
	 * The id is turned into text by concatenation, so an unset urid becomes "0". The nickname
	 * comes from the taker, or is null without one.
	 */
	public UserBase toUserBase() {
		return new UserBase("" + urid, userName, taker != null ? taker.getNickname() : null);
	}
	
	/**
	 * Returns 0 when there is no taker; otherwise the taker's string id is converted by
	 * FormatUtil.parseInt.
	 */
	public int getTakerId() { 
		return taker != null ? FormatUtil.parseInt(taker.getUrid())
			: 0;
	}
	
	public void setPictures(int photoMode, List<PhotoItem> photos) {
		picMode = photoMode;
		pictures = photos;
	}
	public List<PhotoItem> getPictures() { return pictures; }
	
	public String getTakerName() { 
		return taker != null ? taker.getDisplayName()
			: null;
	}
	
	public String getUserName() {
		return userName;
	}
	
	SpotPhoto contentData;
	public SpotPhoto getContentData() {
		return contentData;
	}

	// the image key of the take-part's picture
	public String getImagePath() {
		return contentData == null ? null : contentData.getPath();
	}
	
	@Override
	public String getLabel2() {
		return contentData == null ? null
			: contentData.getLabel2();
	}
	
	public void setStid(int stid){
		this.stid = stid;
	}
	
	public int getStid() {
		return stid;
	}
	
	public void setUrid(int urid){
		this.urid = urid;
	}
	
	public int getUrid() {
		return urid;
	}
	
	public void setLikeNum(int likeNum){
		this.likeNum = likeNum;
	}
	
	public int getLikeNum() {
		return likeNum;
	}
	
	public void setIsMask(int isMask){
		this.isMask = isMask;
	}

	public int getIsMask() {
		return isMask;
	}

	/**
	 * getMasked and setMaskFlag are second names for the isMask field, and setLikedFlag is one for
	 * isLike.
	 */
	public int getMasked() {
		return isMask;
	}

	public void setMaskFlag(int isMask) {
		this.isMask = isMask;
	}

	public void setLikedFlag(int isLike) {
		this.isLike = isLike;
	}

	public int getCommentNum() {
		return cmtNum;
	}

	public void setIsLike(int isLike){
		this.isLike = isLike;
	}
	
	public int getIsLike() {
		return isLike;
	}
	
	@Override
	public void parseJson(JSONObject object) {
		super.parseJson(object);
		// With null content, contentData is left as it was. If parsing fails, the error is printed
		// and contentData stays as the new SpotPhoto, possibly only partly filled.
		if(contentJson != null) {
			try {
				contentData = new SpotPhoto();
				contentData.parseJson(new JSONObject(contentJson));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		// A taker is always created, even when the entry has no user keys.
		taker = new User();
		taker.parseJson(object);
	}

	public static final Parcelable.Creator<TakePart> CREATOR = new Parcelable.Creator<TakePart>() {

		public TakePart createFromParcel(Parcel in) {
			TakePart tp =new TakePart();
			tp.readFields(in);
			
			// This runs even when contentJson is null, so after unparceling contentData is never
			// null. A failure is printed, not thrown.
			try {
				tp.contentData = new SpotPhoto();
				tp.contentData.parseJson(new JSONObject(tp.contentJson));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return tp;
		}

		@Override
		public TakePart[] newArray(int size) {
			return new TakePart[size];
		}
	};

	@Override
	public Creator<? extends ParcelableEntity> getCreator() { return CREATOR; }
	
	
	// 实现接口LayoutItem
	@Override
	public int getOrder() { return 9; }

	@Override
	public int getLayoutType() { return 0; }

	@Override
	public Object getContent() { return this; }
}
