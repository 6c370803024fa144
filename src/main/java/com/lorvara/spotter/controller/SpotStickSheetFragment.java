/*
 * Lists the notes of one spot, taken with its "furid" value from the fragment arguments.
 * createRequest builds a type-0 note search for that spot and id and sends it with tag 26. Each
 * reply is handled by the base class first, then the loaded data is published to the application's
 * data center as a NoteList.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.SpotLocation2;

public class SpotStickSheetFragment extends StickSheetFragment {

    SpotLocation2 spot;
    String furId;

    @Override public PagedGeoRequest createRequest() {
        sheetType=0;
        dataType=26;
        request = new NoteSearchRequest();
        ((NoteSearchRequest)request).setType(sheetType);
        ((NoteSearchRequest)request).setAuthorInfo(spot);
        ((NoteSearchRequest)request).setUrId(furId);
        RequestHelper.getRequest(26, request, this);
        return request;
    }


    /**
     * Arguments must hold "spot" and "furid"; they are read before super.onCreate so both fields
     * are filled before that call runs.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle=getArguments();
        spot=(SpotLocation2)bundle.getParcelable("spot");
        furId=bundle.getString("furid");
        super.onCreate(savedInstanceState);
    }

    @Override public void onItemEvent(int tag, Object o, Object extra) {
        super.onItemEvent(tag, o, extra);
        LocoApplication application=(LocoApplication)getContext().getApplicationContext();
        // The base class handles the reply first, then its loader is cast to NoteList and shared
        // through the application.
        application.setDataCenter((NoteList)loader);
    }
}
