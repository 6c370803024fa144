package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(value = MessageItem.class, group = "notifications", label = "notices", hint = "data")
public class MessageItemList extends PagedList<MessageItem> {
    @Override
    public int getLoadedCount() {
        int count = this.size();
        return count > 0 ? get(count - 1).getMsId() : 0;
    }

    public int getFirstId() {
        return size() > 0 ? get(0).getMsId() : 0;
    }

    // the names that screens call these members by
    // The list runs from the oldest message to the newest.
    public int getOldestId() { return getFirstId(); }
    public int getNewestId() { return getLoadedCount(); }
    public void appendItems(java.util.ArrayList<MessageItem> items) { addItems(items); }
    public void prependItems(java.util.ArrayList<MessageItem> items) { addAllFirst(items); }
    public void reset() { clearItems(); }
}
