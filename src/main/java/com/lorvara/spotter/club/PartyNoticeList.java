/*
 * Paged list of PartyNotice items, which registers the JSON key "list" as the source of its items.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = PartyNotice.class, key = "list")
public class PartyNoticeList extends PagedList<PartyNotice> {
}
