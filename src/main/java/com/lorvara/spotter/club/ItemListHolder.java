/*
 * Shows a list of LayoutItem objects in one horizontally scrolling row inside a list cell.
 * initViews builds the RecyclerView with its layout manager and a ClickableAdapter, and bind later
 * hands the cell's data to that same adapter. Because of this, bind works only after initViews has
 * created the adapter.
 */
package com.lorvara.spotter.club;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;

import java.util.ArrayList;

public class ItemListHolder extends BaseViewHolder {

    RecyclerView recyclerView;
    ClickableAdapter adapter;
    ArrayList<LayoutItem> items;

    public ItemListHolder(View itemView){super(itemView);}

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // A span count of 1 with HORIZONTAL orientation lays the items out as a single row that
        // scrolls sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(),1);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new ClickableAdapter(view.getContext(), 251);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(Object data, int position) {
        // This is an unchecked cast, so data must be an ArrayList of LayoutItem; any other type
        // throws ClassCastException here.
        items = (ArrayList<LayoutItem>)data;

        adapter.setItems(items);
        // The whole list is replaced on each bind, so the adapter is told to redraw everything
        // instead of single positions.
        adapter.notifyDataSetChanged();
    }
}
