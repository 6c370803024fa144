/*
 * Paged feed reply of FeedItem2, registered under the list keys feeds and users. After parsing, it
 * marks each entry where a new calendar day begins with a date span, and getLoadedCount reports a
 * position taken from the last item.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

@RegisterItem(itemClass=FeedItem2.class, listKey="feeds", altListKey="users")
public class FeedListResponse extends PagedList<FeedItem2> {

    public FeedListResponse() {
        setLast(true);
    }

	@Override
    public int getLoadedCount() {
        int count = 0;
        int size = size();
        if (size > 0) {
            // With a page size of 8, the last item's time string is parsed as the count; any other
            // size uses its AFID. An empty list gives 0.
            switch (getPageSize()) {
            case 8:
                count = FormatUtil.parseInt(get(size - 1).getActTime());
                break;
            default:
                count = get(size - 1).getAfId();
                break;
            }

        }
        return count;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        ArrayList<FeedItem2> items = getItems();
        markDateHeaders(items);
    }

    public static void markDateHeaders(ArrayList<FeedItem2> list) {
        if (list != null && list.size() > 0) {
            // Times are in seconds, so they are multiplied by 1000 for Date. The first entry
            // always gets a header.
            Date headerDate = new Date(FormatUtil.parseLong(list.get(0).getActTime()) * 1000L), itemDate;
            list.get(0).setSpanned(SpanUtils.createDateTimeSpan(headerDate));
            for (int i = 1; i < list.size(); i++) {
                itemDate = new Date(FormatUtil.parseLong(list.get(i).getActTime()) * 1000L);
                // Each item is compared with the last header, not the previous item: times Mon
                // 09:00, Mon 18:00 and Tue 08:00 give headers on items 0 and 2 only.
                if (!DateUtils.isSameDay(headerDate, itemDate)) {
                    list.get(i).setSpanned(SpanUtils.createDateTimeSpan(itemDate));
                    headerDate = itemDate;
                }
            }
        }
    }
}
