/*
 * A selection sheet that lists one organizer's parties and returns the one the user taps.
 * loadIntentArgs fills in the data type, the list type, a request factory, a click handler and a
 * result filter, and only then delegates to the base class. The factory issues a PartyListRequest
 * for the host given in the "organizerId" extra. The result filter drops every party whose state
 * is 3 or higher from each returned page. Tapping a party sends it back to the caller under
 * "party" with RESULT_OK and closes the screen.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;

import java.util.ArrayList;

public class FilterPartySheetActivity extends SheetActivity {

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        titleView.setText("选择要通知的活动");

    }

    @Override
    public void loadIntentArgs() {
        dataType = 124;
        sheetType = 2;
        // The value is written into this activity's own intent rather than a new one, so anything
        // that later reads getIntent() sees subType "1".
        getIntent().putExtra("subType", "1");
        itemClickListener = new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View v, Object item, int position) {
                Intent data = new Intent();
                // The caller reads the chosen PartyDetail from the "party" extra of the result.
                data.putExtra("party", (PartyDetail) item);
                setResult(RESULT_OK, data);
                finish();
            }
        };

        requestFactory = new SheetFragment.RequestFactory() {
            @Override
            public PagedGeoRequest createRequest(ItemEventListener eventListener) {
                // The request is started here with the sheet's listener and then returned, so the
                // fragment can keep a reference to it.
                PartyListRequest request = new PartyListRequest(FilterPartySheetActivity.this);
                request.fromLat = "";
                request.fromLng = "";
                request.setLocationRequired(true);
                request.setRadius(360000000L);
                request.setDelay(300000L);
                request.setListType(sheetType);
                // The list is limited to the host passed in the "organizerId" extra.
                request.setHostUid(getIntent().getStringExtra("organizerId"));
                RequestHelper.getRequest(dataType, request, eventListener);
                return request;
            }
        };

        resultListener = new SheetFragment.ResultListener() {
            @Override
            public void onResult(PagedList result, Object extra) {
                // keep only parties whose state is below 3
                ArrayList<PartyDetail> parties = ((PartyList)result).parties;
                // Walking from the end means a removal never shifts an element that has not been
                // visited yet; removing index 2 of 5 only moves indexes 3 and 4, which have
                // already been checked.
                for (int i = parties.size() - 1; i >= 0; i--) {
                    PartyDetail party = parties.get(i);
                    if (party.getState() >= 3) {
                        parties.remove(i);
                    }
                }

            }
        };

        // Called last, so all the fields set above are already assigned when the base class's own
        // loadIntentArgs runs.
        super.loadIntentArgs();
    }

    @Override
    protected void onPrepareFragment(Bundle args) {
        // The organizer id is forwarded to the fragment's arguments as well.
        args.putString("organizerId", getIntent().getStringExtra("organizerId"));
    }

    @Override
    protected SheetFragment createFragment() {
        PartySheetFragment psf = new PartySheetFragment();
        // This text is used when the filtered list is empty.
        psf.setEmptyText("没有能发通知的活动");
        return psf;
    }
}
