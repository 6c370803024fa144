/*
 * Sheet screen listing the notices of one party, whose id comes from the "id" extra.
 * loadIntentArgs sets the data type, request factory, result listener and message listener, then
 * calls the base implementation. An empty result opens notice creation automatically, as the New
 * button does. Broadcast 4235 reloads the sheet, and 4238 removes a row by key, in the same way as
 * PartyNoticeSheetFragment.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.ItemIdentifiable;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;

public class PartyNoticesActivity extends SheetActivity
{
    String partyId;

    @Override
    protected void bindActionBarViews()
    {
        super.bindActionBarViews();

        titleView.setText("活动通知");
        rightView.setText("新建");
        rightView.setTextColor(0xff4a90e2);

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNotice();
            }
        });
    }

    @Override
    public void loadIntentArgs()
    {
        // Set first, because the factory and both listeners send or compare this value.
        dataType = 129;
        partyId = getIntent().getStringExtra("id");

        requestFactory = new SheetFragment.RequestFactory() {
            @Override
            public PagedGeoRequest createRequest(ItemEventListener listener)
            {
                new PartyNoticeList();
                PartyNoticeListRequest req = new PartyNoticeListRequest();
                // The party id limits the list to that party. The request is sent immediately with
                // the listener the fragment passes in.
                req.setPartyId(partyId);
                RequestHelper.request(dataType, req, listener);
                return req;
            }
        };

        resultListener = new SheetFragment.ResultListener() {
            @Override
            public void onResult(PagedList list, Object sourceData) {
                // A null list is ignored, and an empty list sends the user straight to notice
                // creation. This happens each time the listener gets an empty result, not only on
                // the first load.
                if(null != list && list.count() <= 0)
                {
                    //empty, open create
                    openCreateNotice();
                }
            }
        };

        messageListener = new SheetFragment.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what)
                {
                    case 4235:
                        if(msg.arg1 == dataType)
                        {
                            getSheetFragment().reload();
                        }
                        break;

                    case 4238:
                        if(msg.arg1 == dataType && msg.obj instanceof ItemIdentifiable)
                        {
                            ItemAdapter adapter = getSheetFragment().getAdapter();
                            ItemIdentifiable item = (ItemIdentifiable)msg.obj;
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
        // Called last, so the base class finds the factory and listeners already assigned.
        super.loadIntentArgs();
    }

    /**
     * Passes this screen's party id, whereas the sheet fragment always passes "0".
     */
    void openCreateNotice()
    {
        Intent intent = new Intent(PartyNoticesActivity.this, CreatePartyNoticeActivity.class);
        intent.putExtra("partyId", partyId);
        startActivity(intent);
    }
}
