/*
 * Parcelable mission record whose fields are filled from the JSON keys named in JsonKey
 * annotations, two of which also accept an alternate key. It acts as a list item with item type 0
 * and view type 221, and as a summarized item whose summary is the summary field.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ListItem;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.spotter.datacenter.base.Summarized;

public class MissionInfo extends ParcelableInfo implements
		ListItem,Summarized {
    @JsonKey(name = "ACID")
	String activityId;
    @JsonKey(name = "title")
	String title;
    @JsonKey(name = "description", alternate = "content")
	String description;
    @JsonKey(name = "img", alternate = "imgurl")
	String imageUrl;
    /**
     * The post and user counts are kept as strings, exactly as they were read.
     */
    @JsonKey(name = "postnum")
	String postNum;
    @JsonKey(name = "usernum")
	String userNum;
    @JsonKey(name = "summary")
	String summary;
    @JsonKey(name = "state")
	int state;
    @JsonKey(name = "shareinfo")
	ShareContent shareInfo;
	/**
	 * Carries no JsonKey annotation, unlike the other fields; setJoined sets it.
	 */
	boolean joined;

	public static final Parcelable.Creator<MissionInfo> CREATOR = new MissionInfoCreator();
	
	public String getActivityId() {
		return activityId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() 
	{
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPostNum() {
		return postNum;
	}

	public String getUserNum() {
		return userNum;
	}

	public void setJoined(boolean joined)
	{
		this.joined = joined;
	}
	
	public boolean isJoined()
	{
		return joined;
	}
	
	public int getState() {
		return state;
	}
	
	public ShareContent getShareInfo()
	{
		return shareInfo;
	}

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public int getViewType() {
		return 221;
	}

	@Override
	public Object getItem() {
		return this;
	}

	@Override
	public String getSummary() {
		return summary;
	}

}
