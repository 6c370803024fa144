/*
 * Shows one user's spots, grouped into SpotSorter entries, in a sticky sheet, with a fallback view
 * when there are none. onCreateView inflates the failview layout and, if the adapter is empty,
 * hides the refresh layout and fills the fallback with a create-spot or favourite prompt chosen by
 * isSelf. Those prompts press buttons on the hosting SpotDetailActivity2. setSelf must be called
 * before the view is created for the right prompt to appear, and updateSpots replaces the list
 * contents afterwards.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.CreateSpotHolder;
import com.lorvara.spotter.assembly.FavSpotHolder;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotSorter;

import java.util.ArrayList;

public class UserSpotStickSheetFragment extends StickSheetFragment {

    LinearLayout failView;
    boolean isSelf;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The layout must contain layout_failview, which onCreateView looks up.
        return inflater.inflate(R.layout.ctrl_fragment_with_failview, container,false);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // adapter and refreshLayout are read right after this call, so they must exist once the
        // superclass has built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        failView = (LinearLayout) view.findViewById(R.id.layout_failview);
        // The empty check runs only here; a later updateSpots fills the adapter but does not swap
        // the visibility of these views.
        if(adapter.getItemCount()<=0)
        {
            refreshLayout.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            // Both prompt clicks cast the host to SpotDetailActivity2, so this fragment relies on
            // that activity.
            if(isSelf) {
                CreateSpotHolder failHolder = new CreateSpotHolder(inflater.inflate(R.layout.spot_nopost_me, null,false));
                failView.addView(failHolder.itemView);
                failHolder.setClickListener(new BaseViewHolder.ClickListener() {
                    @Override
                    public void onClick(View view, Object data, int position) {
                        ((SpotDetailActivity2)getActivity()).createButton.performClick();
                    }
                });
            }
            else {
                FavSpotHolder failHolder = new FavSpotHolder(inflater.inflate(R.layout.spot_nopost_him, null,false));
                failView.addView(failHolder.itemView);
                failHolder.setClickListener(new BaseViewHolder.ClickListener() {
                    @Override
                    public void onClick(View view, Object data, int position) {
                        ((SpotDetailActivity2)getActivity()).favButton.performClick();
                    }
                });
            }

        }
        else
        {
            refreshLayout.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Read only in onCreateView, so it has to be set before the view is created.
     */
    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void updateSpots(ArrayList<SpotDetail> spots)
    {
        // A null or empty list is ignored and the current items stay. Otherwise items are rebuilt
        // from the grouped spots; without an adapter yet, they are only kept in the field.
        if(spots!=null && spots.size()>0)
        {
            items = new ArrayList<>();
            ArrayList<SpotSorter> sorters = NoteList.groupNotes(null,spots,true, null);
            items.addAll(sorters);
            if(adapter!=null)
            {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
