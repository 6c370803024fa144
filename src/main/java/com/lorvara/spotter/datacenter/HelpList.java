package com.lorvara.spotter.datacenter;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;
import com.lorvara.util.FormatUtil;

@RegisterItem(value = HelpEntry.class, group = "helps")
public class HelpList extends PagedList<HelpEntry> {
    /**
     * Returns the numeric id of the last entry, not the list size. Returns 0 when the list is
     * empty.
     */
    @Override
    public int getLoadedCount() {
        int count = size();
        if (count <= 0) {
            return 0;
        }

        HelpEntry entry = get(count - 1);
        return FormatUtil.parseInt(entry.getHelpId());
    }

    // the names that screens call these members by
    public void appendPage(HelpList page) { appendFrom(page); }
    /** The id of the last entry, which addresses the next page. */
    public int getPageId() { return getLoadedCount(); }
}
