/*
 * Shows a two-column grid of spots loaded with request tag 25 and sheet type 6, with load-more
 * paging turned off. createRequest builds the SpotSheetRequest and posts it at once, passing the
 * fragment as listener. The adapter's click listener remembers the last clicked view and item, so
 * the next click on a different one resets the previous view's background and disables the
 * previous item.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotSheetRequest;

public class SpotSheetFragment extends SheetFragment implements ItemEventListener{

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is built at all.
        if(container==null) return null;
        View v = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout.setRefreshMoreEnable(false);
        return v;
    }

    @Override public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),2);
    }

    @Override protected void setupAdapter() {
        adapter = new ClickableAdapter(getActivity(),240);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            // Carried between clicks so only the previous selection is reset, not every item.
            View clickedView;
            SpotItem2 selectedItem;
            @Override public void onClick(View view, Object data, int position) {
                // Clicking the same view or item again changes nothing; only a different one
                // resets the earlier choice.
                if(clickedView!=null&&clickedView!=view)
                    clickedView.setBackgroundResource(R.color.transparent_40_black);
                if(selectedItem!=null&&selectedItem!=data)
                    selectedItem.setEnabled(false);
                clickedView=view;
                selectedItem=(SpotItem2)data;
            }
        });
    }

    @Override public PagedGeoRequest createRequest() {
        // dataType and sheetType are set before the request is built, since the sheet type is
        // copied into it.
        dataType=25;
        sheetType=6;
        request = new SpotSheetRequest(getContext());
        ((SpotSheetRequest)request).setSheetType(sheetType);
        RequestHelper.postRequest(dataType, request , this);
        return request;
    }
}
