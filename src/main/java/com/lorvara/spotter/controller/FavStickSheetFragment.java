/*
 * Sheet fragment that sets sheetType to 12, then builds the inherited paged geo request.
 */
package com.lorvara.spotter.controller;

import com.lorvara.spotter.datacenter.PagedGeoRequest;

public class FavStickSheetFragment extends StickSheetFragment {
    @Override
    public PagedGeoRequest createRequest() {
        sheetType=12;
        return super.createRequest();
    }
}
