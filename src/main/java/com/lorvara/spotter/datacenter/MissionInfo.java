package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.spotter.datacenter.base.JsonField;
import com.lorvara.spotter.datacenter.base.ListItem;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.spotter.datacenter.base.Summarized;

public class MissionInfo extends ParcelableInfo implements
		ListItem,Summarized {
    @JsonField(name = "ACID")
	String activityId;
    @JsonField(name = "title")
	String title;
    @JsonField(name = "description", alternate = "content")
	String description;
    @JsonField(name = "img", alternate = "imgurl")
	String imageUrl;
    @JsonField(name = "postnum")
	String postNum;
    @JsonField(name = "usernum")
	String userNum;
    @JsonField(name = "summary")
	String summary;
    @JsonField(name = "state")
	int state;
    @JsonField(name = "shareinfo")
	ShareInfo shareInfo;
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
	
	public ShareInfo getShareInfo()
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
