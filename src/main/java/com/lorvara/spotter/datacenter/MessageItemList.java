package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(value = MessageItem.class, group = "notifications", label = "notices", hint = "data")
public class MessageItemList extends PagedList<MessageItem> {
    @Override
    public int getLoadedCount() {
        int count = this.size2();
        return count > 0 ? get2(count - 1).getMsId() : 0;
    }

    public int getFirstId() {
        return size2() > 0 ? get2(0).getMsId() : 0;
    }
}
