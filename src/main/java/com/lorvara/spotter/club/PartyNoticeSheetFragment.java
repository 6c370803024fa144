/*
 * Sheet fragment listing notices of data type 129, with an add button that opens notice creation
 * for party "0" with the title field shown. createRequest sets the data type and loader and sends
 * the list request at once. The message listener installed in readArguments handles two
 * broadcasts. 4235 with a matching arg1 reloads the list, and 4238 removes the row whose key
 * matches the broadcast object.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemIdentifiable;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;

public class PartyNoticeSheetFragment extends SheetFragment
{
    View addView;

    @Override
    protected void readArguments()
    {
        super.readArguments();
        messageListener = new MessageListener() {
            @Override
            public void onMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 4235:
                        // Matches against dataType, which createRequest sets to 129.
                        if(msg.arg1 == dataType)
                        {
                            reload();
                        }
                        break;

                    case 4238:
                        if(msg.arg1 == dataType && msg.obj instanceof ItemIdentifiable)
                        {
                            ItemAdapter adapter = getAdapter();
                            ItemIdentifiable item = (ItemIdentifiable)msg.obj;
                            // The broadcast object can be a different instance from the adapter's
                            // row, so the row is looked up by key before its position is taken. If
                            // no row matches, nothing is removed.
                            item = (ItemIdentifiable) adapter.findItemById(item.getKey());
                            if(null != item)
                            {
                                int pos = adapter.indexOfItem(item);
                                adapter.removeItemAt(pos);
                                adapter.notifyItemRemoved(pos);
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container)
    {
        return inflater.inflate(R.layout.ctrl_vip_notice, container, false);
    }

    @Override
    public PagedGeoRequest createRequest()
    {
        // The data type and loader are set before sending, because the request is dispatched right
        // here with this fragment as listener. The same request object is then returned.
        this.dataType = 129;
        loader = new PartyNoticeList();
        PartyNoticeListRequest req = new PartyNoticeListRequest();
        RequestHelper.request(dataType, req, this);
        return req;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        addView = view.findViewById(R.id.tv_add);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CreatePartyNoticeActivity.class);
                // Party id "0" matches the all-members case in PartyNoticeHolder, where ids not
                // above 0 are shown as addressed to every member.
                intent.putExtra("partyId", "0");
                intent.putExtra("showTitle", true);
                startActivity(intent);
            }
        });

        return view;
    }

}
