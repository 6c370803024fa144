/*
 * Shows a list as one horizontally scrolling row whose cells all use the view type given to the
 * constructor. The adapter is built once in the constructor and passes clicks to the inherited
 * clickListener. initViews only sets up the RecyclerView, bind gives the adapter a new list and
 * attaches it, and recycle detaches it again.
 */
package com.lorvara.spotter.assembly;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.R;

import java.util.ArrayList;

/**
 * Single-row, horizontally scrolling list. The item view type is fixed at construction.
 */
public class RecyclerHolder extends ImageBaseHolder {

    private RecyclerView recyclerView;

    ClickableAdapter adapter;

    public RecyclerHolder(View itemView, int viewType) {
        super(itemView);
        adapter = new ClickableAdapter(itemView.getContext(), viewType);
        adapter.setItemClickListener(new ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                if(clickListener != null) {
                    clickListener.onItemClicked(view, item, position);
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // A grid with one span, laid out horizontally, gives a single scrolling row.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void bind(Object object, int position) {
        // Anything other than an ArrayList is ignored, leaving the previous list and adapter as
        // they were.
        if(object instanceof ArrayList) {
            ArrayList items = (ArrayList)object;
            adapter.setItems(items);
            // Attached on every bind because recycle removes it.
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void recycle() {
        recyclerView.setAdapter(null);
    }
}
