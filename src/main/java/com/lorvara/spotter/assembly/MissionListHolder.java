/*
 * A row that holds its own horizontal list of missions. A ClickableAdapter built with the
 * Image274_120 holder type fills that list. Tapping a mission opens MissionActivity with the
 * tapped ActivityInfo under the "mission" extra. bind replaces the whole list and redraws it.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.datacenter.ActivityInfo;

import java.util.ArrayList;

public class MissionListHolder extends ImageBaseHolder {

    RecyclerView recyclerView;
    ClickableAdapter adapter;
    ArrayList<LayoutItem> missions;

    public MissionListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // A grid with one span, turned horizontal, lays the items out as a single row that scrolls
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClickableAdapter(rootView.getContext(), HolderType.Image274_120);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ClickListener() {
            @Override
            public void onItemClicked(View view, Object data, int position) {
                Intent intent = new Intent(view.getContext(), MissionActivity.class);
                // Every clicked item must be an ActivityInfo, or this cast throws.
                intent.putExtra("mission", (ActivityInfo)data);
                view.getContext().startActivity(intent);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(Object data, int pos) {
        // Unchecked cast, so data must be a list of LayoutItem. The whole list is swapped in, and
        // notifyDataSetChanged rebinds every visible item.
        missions = (ArrayList<LayoutItem>)data;
        adapter.setItems(missions);
        adapter.notifyDataSetChanged();
    }

}
