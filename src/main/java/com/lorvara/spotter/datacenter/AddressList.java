package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = AuthorDetail.class, name = "addresses")
public class AddressList extends PagedList<AuthorDetail> {

    @JsonKey(name = "isprivacy")
    String privacy;

    @JsonKey(name = "common")
    String common;

    /**
     * Only the exact string "2" counts as private; null or any other value reads as not private.
     */
    public boolean isPrivate() {
        return "2".equals(privacy);
    }

    public String getCommon() {
        return common;
    }

    /**
     * Returns the item id of the last loaded entry, not the number of entries; an empty list gives
     * 0.
     */
    @Override
    public int getLoadedCount() {
        int count;
        int size = size();
        if (size <= 0) {
            count = 0;
        } else {
            count = get(size - 1).parseLocationId();
        }
        return count;
    }

    // the names that screens call these members by
    /** The trace id of the last entry, which addresses the next page. */
    public int getLastId() { return getLoadedCount(); }
    /** A first page of the trace sheet: the sheet is paged by the last id from here on. */
    public void setFirstPage(boolean first) { setLast(first); setNoMore(size() < threshold); }
}
