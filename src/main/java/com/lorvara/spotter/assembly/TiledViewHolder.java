/*
 * Shows a list of tags in a TiledTagView. inflateView finds the view and attaches a tag listener
 * holding this holder. setInfo passes the list in unchecked, then calls refresh so the view
 * redraws with the new tags.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.TiledTagView;

import java.util.List;

public class TiledViewHolder extends BaseHolder {


    public static int LayoutRes = R.layout.item_tiledlayout;

    TiledTagView tiledView;

    public TiledViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View v) {
        tiledView = (TiledTagView) v.findViewById(R.id.tiledview);
        tiledView.setTagListener(new TiledTagListener(this));
    }

    @Override
    public void setInfo(Object data, int pos) {
        tiledView.setTags((List) data);
        tiledView.refresh();
    }
}
