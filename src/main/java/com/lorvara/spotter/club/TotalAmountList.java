/*
 * Paged list of trade records taken from the "data" key, with the overall total read from
 * "totalamount".
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(itemClass = TradeRecord.class, key = "data")
public class TotalAmountList extends PagedList<TradeRecord> {

    @JsonKey(name = "totalamount") String totalAmount;

    public TotalAmountList() {
        // Marked as the last page from construction.
        this.setLast(true);
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    @Override
    public int getLoadedCount() {
        int count = size();
        // Reports the last record's ufid instead of a count, and 0 for an empty list.
        return count <= 0 ? 0 : get(count - 1).getUfid();
    }
}
