/*
 * Parses a paged list of ActivityInfo entries that are read from the "result" key of the response.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = ActivityInfo.class, listKey = "result")
public class ActivityInfoResult extends PagedList<ActivityInfo> {

    public ActivityInfoResult() {

    }
}
