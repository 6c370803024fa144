/*
 * Looks up a header area, an arrow, an extra area and three item slots. bind keeps the data only
 * when it is a FeedItem and does not fill any of these views.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.FeedItem;

public class ThreeItemGroupHolder extends ImageBaseHolder {
    View topLayout;
    View arrowView;
    View extraLayout;
    View item1, item2, item3;

    FeedItem item;

    public ThreeItemGroupHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        topLayout = itemView.findViewById(R.id.layout_top);
        arrowView = itemView.findViewById(R.id.iv_arrow);
        extraLayout = itemView.findViewById(R.id.layout_extra);
        item1 = itemView.findViewById(R.id.item_1);
        item2 = itemView.findViewById(R.id.item_2);
        item3 = itemView.findViewById(R.id.item_3);
    }

    @Override
    public void bind(Object data, int index) {
        // Data of any other type leaves the previously stored item in place.
        if(data instanceof FeedItem){
            item = (FeedItem)data;
        }
    }
}
