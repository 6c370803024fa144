/*
 * Wraps a single int as a LayoutItem; order and layout type are always 0, and the item is its own
 * content.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LayoutItem;

public class IntItem implements LayoutItem {

    int value;

    public IntItem(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    @Override
    public int getOrder() {
        return 0;
    }
    @Override
    public int getLayoutType() {
        return 0;
    }
    @Override
    public Object getContent() {
        return this;
    }


}
