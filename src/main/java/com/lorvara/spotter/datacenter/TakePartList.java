/*
 * One page of take-parts under a note, holding the tpnum and tpusernum totals, that can also be
 * shown as a list row with order 5. The second set of getters at the end gives other names to the
 * items, the totals, the page number and removal by index.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

/**
 * 标注下的用户参与列表
 * 
 */
@RegisterItem(value=TakePart.class, group="takeparts")
public class TakePartList extends PagedList<TakePart> implements LayoutItem {
	@JsonKey(key="tpnum")
	public int tpNum;
	
	@JsonKey(key="tpusernum")
	public int tpUserNum;
	
	public int getTpNum() { return tpNum; }
	public int getTpUserNum() { return tpUserNum; }
	
	// LayoutItem
	@Override
	public int getOrder() { return 5; }

	@Override
	public int getLayoutType() { return 0; }

	@Override
	public Object getContent() { return this; }

	// the names that screens call these members by
	public java.util.ArrayList<TakePart> getTakeParts() { return getItems(); }
	/**
	 * getSheetCount and getCapacity both return tpNum, while getMemberCount returns tpUserNum.
	 */
	public int getSheetCount() { return tpNum; }
	public int getMemberCount() { return tpUserNum; }
	public int getCapacity() { return tpNum; }
	/** The page this reply answers; page 1 replaces what a screen holds. */
	public int getSource() { return getPage(); }
	public TakePart removeItem(int index) { return removeAt(index); }
}
