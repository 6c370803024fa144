/*
 * Plain base item that reports view type 0, a fixed layout id and itself.
 */
package com.lorvara.spotter.datacenter;

public class FeedItem {
    public int getViewType() {
        return 0;
    }

    public int getLayoutId() {
        return 223;
    }

    public Object asItem() {
        return this;
    }
}
