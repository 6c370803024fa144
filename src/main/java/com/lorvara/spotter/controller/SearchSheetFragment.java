/*
 * A sheet fragment used for search results, with pull-to-refresh turned off. For data type 124 it
 * builds a fresh activity list request from its sheetType and subType. For any other data type,
 * createRequest returns whatever the request field already holds.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.club.PartyListRequest;
import com.lorvara.spotter.datacenter.PagedGeoRequest;

public class SearchSheetFragment extends SheetFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout.setRefreshEnable(false);
        return view;
    }

    @Override
    public PagedGeoRequest createRequest() {
        switch (dataType) {
            case 124:
                request = new PartyListRequest(getContext());
                ((PartyListRequest) request).setListType(sheetType);
                ((PartyListRequest) request).setType(subType);
                break;
        }
        return request;
    }
}
