/*
 * A paged list of TagItem entries, registered under the "catlist" group.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;
import com.lorvara.spotter.datacenter.TagItem;

@RegisterItem(value=TagItem.class, group="catlist")
public class PartyCatList extends PagedList<TagItem> {
}
