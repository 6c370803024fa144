/*
 * Paged list of GroupInfo. Each call to getItems stamps every item with state 1 when the page
 * count is 1 and with state 2 when it is 2, and leaves states alone for other counts.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

import java.util.ArrayList;

@RegisterItem(itemClass=GroupInfo.class,listKey="result")
public class ModeListResponse extends PagedList<GroupInfo> {
	
	@Override
	public ArrayList<GroupInfo> getItems() {
		ArrayList<GroupInfo> list = super.getItems();
		if (list==null) {
			list = null;
		} else {
			if (getPageCount() == 1) {
				for (GroupInfo item : list) {
					item.setState(1);
				}
			}
			if (getPageCount() == 2) {
				for (GroupInfo item : list) {
					item.setState(2);
				}
			}
		}
		return list;
	}
}
