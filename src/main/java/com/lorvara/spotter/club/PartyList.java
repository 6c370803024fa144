/*
 * Turns a parsed page of parties into the list of items shown on screen. Each PartyDetail gets a
 * display kind chosen from the page size, its state and the page count, and then the optional
 * activity item is inserted at activityPos. addItems appends only PartyDetail entries to parties,
 * so a later buildItems rebuilds the list from them.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.TagItem;

import java.util.ArrayList;

public class PartyList extends PagedList<LayoutItem>{
	@JsonKey(key="result", altKey="parties")
	public ArrayList<PartyDetail> parties;
	@JsonKey(key="partytags")
	ArrayList<TagItem> partyTags;
	
	@JsonKey(key="activity")
	ActivityInfo activity;
	@JsonKey(key="activitypos")
	int activityPos;
	
	public PartyList(){

	}
	
	public ArrayList<TagItem> getPartyTags() {
		return partyTags;
	}

	@Override
	public ArrayList<LayoutItem> buildItems() {
		ArrayList<LayoutItem> items = new ArrayList<>();
		if(parties != null){
			for(PartyDetail party:parties){
				//设置显示类型
				if(2 == getPageSize()){
					if(3 == party.getState() || 4 == party.getState()){
						party.setKind(616);
						continue;
					}else if(1 == getPageCount()){
						party.setKind(617);
						continue;
					}else if(2 == getPageCount()){
						party.setKind(618);
						continue;
					}else{
						party.setKind(619);
						continue;
					}
				}else if(3 == getPageSize()){
					party.setKind(613);
				}else if(5 == getPageSize()){
					party.setKind(610);
				}
			}
			items.addAll(parties);
		}

		//调整活动广告位置
		if(activityPos > items.size()){
			activityPos = items.size();
		}
		if(activityPos < 0 ){
			activityPos = 0;
		}
		
		if(activity != null){
			activity.setTypeCode(626);
			items.add(activityPos, activity);
		}
		
		this.setItems(items);
		return items;
	}

	@Override
	public void addItems(ArrayList<LayoutItem> items) {
		if(items != null){
			if(parties == null){
				parties = new ArrayList<>();
			}
			for(LayoutItem item:items){
				if(item instanceof PartyDetail){
					parties.add((PartyDetail) item);
				}
			}
		}
	}

}
