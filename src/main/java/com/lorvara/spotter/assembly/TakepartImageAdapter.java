/*
 * Adapter that ignores the view type and builds every cell from one image layout as a
 * TakepartImageHolder, using the context and compact flag given at construction.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.R;

public class TakepartImageAdapter extends ItemAdapter {

    private boolean compact = false;
    private Context context;

    public TakepartImageAdapter(Context context,boolean compact) {
        super(context);
        this.context = context;
        this.compact = compact;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = R.layout.item_showtakepart_image;
        View child  = inflater.inflate(layoutRes, parent, false);

        // The compact flag is fixed for the whole adapter, so every holder it creates shares the
        // same value.
        return new TakepartImageHolder(context,child,compact);
    }
}
