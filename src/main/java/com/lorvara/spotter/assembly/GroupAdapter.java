/*
 * Adapter for group rows. Every row is inflated from item_group and wrapped in a GroupItemHolder,
 * whatever its view type. Each bind hands the adapter's click and long-click listeners to the
 * holder before filling it.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.R;

public class GroupAdapter  extends ClickableAdapter {

    public GroupAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_group, parent, false);
        return new GroupItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no item list nothing is bound, so a reused holder keeps its old content and
        // listeners.
        if(items != null) {
            ((BaseViewHolder)holder).setClickListener(itemClickListener);
            ((BaseViewHolder)holder).setLongClickListener(longClickListener);
            ((GroupItemHolder)holder).bind(getItem(position), position);
        }
    }
}
