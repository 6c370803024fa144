/*
 * A paged list of PartyHost entries registered under the "users" group, plus share info read from
 * the JSON key "shareinfo". getUserCount and getUsers simply return size() and getItems().
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;
import com.lorvara.spotter.datacenter.ShareContent;

import java.util.ArrayList;

@RegisterItem(value=PartyHost.class, group="users")
public class PartyUserList extends PagedList<PartyHost> {
	@JsonKey(key="shareinfo")
	ShareContent shareInfo;
	
	public ShareContent getShareInfo() {
		return shareInfo;
	}

	public int getUserCount() {
		return size();
	}

	public ArrayList<PartyHost> getUsers() {
		return getItems();
	}
}
