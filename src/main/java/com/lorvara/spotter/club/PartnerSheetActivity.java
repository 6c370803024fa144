/*
 * Shows a party's full partner list in a three-column grid. The party id and host id come from the
 * intent extras "partyId" and "aurid", which PartnersHolder supplies from its "more" link. Both
 * are passed into each mode-9 list request under data type 135.
 */
package com.lorvara.spotter.club;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.UserListRequest;

public class PartnerSheetActivity extends SheetActivity {

    String partyId, authorId;

    @Override
    public void loadIntentArgs() {
        dataType = 135;
        partyId = getIntent().getStringExtra("partyId");
        authorId = getIntent().getStringExtra("aurid");
        // Item view type 350 is handed to the base sheet together with the data type.
        itemViewType = 350;
        super.loadIntentArgs();
    }

    @Override
    protected void onSetup() {
        layoutManagerProvider = new SheetFragment.LayoutManagerProvider() {
            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                // Three columns per row.
                return new GridLayoutManager(PartnerSheetActivity.this, 3);
            }
        };
        requestFactory = new SheetFragment.RequestFactory() {
            @Override
            public PagedGeoRequest createRequest(ItemEventListener callback) {
                UserListRequest request = new UserListRequest();
                request.setMode(9);
                request.setPid(partyId);
                request.setAuroraId(authorId);
                // Uses the dataType field, so the request type always matches the 135 set in
                // loadIntentArgs.
                RequestHelper.getRequest(dataType, request, callback);
                return request;
            }
        };
    }

}
