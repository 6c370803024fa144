/*
 * Shows a horizontal list of MusicItems with a footer for the chosen one. The constructor builds
 * the inner adapter and its click handler, and bind hands that adapter the list. A tap toggles
 * which single item is selected, redraws the list, updates the footer and reports the selection to
 * the outer click listener.
 */
package com.lorvara.spotter.assembly;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.MusicItem;

import java.util.ArrayList;

public class MusicGridHolder extends ImageBaseHolder {
    private RecyclerView recyclerView;
    ClickableAdapter adapter;
    public static int layoutId = R.layout.grid_music;
    /**
     * At most one item is selected. bind never clears this reference, so a newly bound list still
     * shows the earlier choice in the footer.
     */
    MusicItem selectedItem;
    View bottomLayout;
    View tipView;
    View musicDescLayout;
    ImageTextView musicTextView;

    public MusicGridHolder(View itemView) {
        super(itemView);
        adapter = new ClickableAdapter(itemView.getContext(), HolderType.Music);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                MusicItem musicItem = (MusicItem)item;
                if(selectedItem != null) {
                    // Tapping the selected item again clears the selection, while tapping another
                    // item moves it. E.g. with a selected, tapping b turns a off and b on.
                    if(selectedItem == musicItem) {
                        selectedItem.setSelected(false);
                        selectedItem = null;
                    }
                    else {
                        selectedItem.setSelected(false);
                        musicItem.setSelected(true);
                        selectedItem = musicItem;
                    }
                }
                else {
                    musicItem.setSelected(true);
                    selectedItem = musicItem;
                }

                adapter.notifyDataSetChanged();
                refreshSelection();

                if(clickListener != null){
                    // After a deselect this is null, so listeners get null with the tapped
                    // position.
                    clickListener.onItemClicked(view, selectedItem, position);
                }
            }
        });
    }

    @Override
    public void initViews(View holderView) {
        bottomLayout = holderView.findViewById(R.id.layout_bottom);
        tipView = holderView.findViewById(R.id.tv_tip_setmusic);
        musicDescLayout = holderView.findViewById(R.id.layout_music_desc);
        musicTextView = (ImageTextView)holderView.findViewById(R.id.itv_mu1);

        recyclerView = (RecyclerView)holderView.findViewById(R.id.recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(holderView.getContext(), 1);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void bind(Object item, int position) {
        // A null item detaches the adapter and leaves the footer as it was. A non-list item keeps
        // the old adapter but still refreshes the footer.
        if(item == null) {
            recyclerView.setAdapter(null);
        }
        else {
            if(item instanceof ArrayList) {
                ArrayList list = (ArrayList)item;
                adapter.setItems(list);
                recyclerView.setAdapter(adapter);
            }
            refreshSelection();
        }
    }

    /**
     * Returns the new visibility, View.VISIBLE or View.GONE.
     */
    public int toggleRecyclerVisibility() {
        if(recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        return recyclerView.getVisibility();
    }

    void refreshSelection() {
        if(selectedItem == null) {
            tipView.setVisibility(View.VISIBLE);
            musicDescLayout.setVisibility(View.GONE);
        }
        else {
            tipView.setVisibility(View.GONE);
            musicDescLayout.setVisibility(View.VISIBLE);
            musicTextView.setText(selectedItem.getTitle());
        }
    }

    public MusicItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void recycle() {
        // The next bind with a list attaches the adapter again.
        recyclerView.setAdapter(null);
    }
}
