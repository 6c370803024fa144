/*
 * JSON model base whose defaults report type 0, count 0 and itself as the item.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonModel;

public class PagerItem extends JsonModel {
    public int getItemType() {
        return 0;
    }

    public int getItemCount() {
        return 0;
    }

    public Object asItem() {
        return this;
    }
}
