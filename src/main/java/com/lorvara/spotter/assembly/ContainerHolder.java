/*
 * Shows a layout chosen per item inside a fixed container. bind reads a layout resource id from an
 * IntItem, empties the container and inflates that layout into it. A click anywhere on the row
 * reports the position saved by the latest bind.
 */
package com.lorvara.spotter.assembly;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.IntItem;

public class ContainerHolder extends BaseViewHolder {
    ViewGroup container;
    int position;

    public ContainerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View holderView) {
        container = (ViewGroup)holderView.findViewById(R.id.layout_root);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onItemClicked(view, null, position);
                }
            }
        });
    }

    @Override
    public void bind(Object item, int position) {
        this.position = position;
        // Clearing first keeps exactly one child; without it each rebind would stack another
        // inflated layout.
        container.removeAllViews();
        int layoutResId = ((IntItem)item).getValue();
        View childView = LayoutInflater.from(itemView.getContext()).inflate(layoutResId, null, false);
        container.addView(childView);
    }
}
