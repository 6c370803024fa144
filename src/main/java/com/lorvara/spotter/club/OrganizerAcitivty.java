/*
 * A sheet screen of data type 139 for one organizer, whose id comes from the "organizerId" extra.
 * The request factory sends a UserVipInfoRequest with that id as the host. Tapping an item opens
 * PartyActivity with the party's id and host urid. The screen finishes when it receives message
 * 4298, which InviteDialog broadcasts after a successful publish.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;

public class OrganizerAcitivty extends SheetActivity {
   String organizerId;
    @Override
    public void loadIntentArgs() {
        dataType = 139;
        // Read before calling super so the request factory can use it when the sheet first loads.
        organizerId = getIntent().getStringExtra("organizerId");
        super.loadIntentArgs();
    }

    @Override
    protected SheetFragment createFragment() {
        return new OrganizerFragment();
    }

    @Override
    protected void onSetup() {
        // Message 4298 closes this screen; all other messages are ignored.
        messageListener = new SheetFragment.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what) {
                    case 4298:
                        finish();
                        break;
                }
            }
        };

        itemClickListener = new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View v, Object item, int position) {
                // Each item is treated as a PartyDetail; its id is passed as a string, and the
                // organizer id comes from the party's host info, not from this screen's extra.
                PartyDetail party = (PartyDetail) item;
                Intent intent = new Intent(v.getContext(), PartyActivity.class);
                intent.putExtra("partyId", "" + party.getId());
                intent.putExtra("organizerId", party.getHostInfo().getUrid());
                v.getContext().startActivity(intent);
            }
        };

        requestFactory = new SheetFragment.RequestFactory() {
            @Override
            public PagedGeoRequest createRequest(ItemEventListener eventListener) {
                UserVipInfoRequest request = new UserVipInfoRequest();
                // The organizer id from the intent is the only parameter set before the request is
                // issued with the sheet's listener.
                request.setHostUri(organizerId);
                RequestHelper.getRequest(dataType, request, eventListener);
                return request;
            }
        };

    }
}
