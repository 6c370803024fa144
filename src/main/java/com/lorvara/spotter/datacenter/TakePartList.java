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
	/**
	 * tpnum and tpusernum are read as ints from the list response; layout order 5 compares with 9
	 * for each TakePart.
	 */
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
}
