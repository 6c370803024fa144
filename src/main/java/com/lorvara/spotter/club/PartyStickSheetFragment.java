/*
 * Lists the notes belonging to one party. onCreate reads partyId and organizerId from the
 * arguments, lets an "argsJson" string override both, and calls super.onCreate only after the ids
 * are set. createRequest fixes sheetType 17 and dataType 26 and sends a NoteSearchRequest for that
 * party and host.
 */
package com.lorvara.spotter.club;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.StickSheetFragment;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.util.StringUtil;

import org.json.JSONObject;

public class PartyStickSheetFragment extends StickSheetFragment {

    String partyId;
    String organizerId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // Arguments must be set before onCreate; there is no null check on the bundle.
        partyId = bundle.getString("partyId");
        organizerId = bundle.getString("organizerId");

        String argsJson = bundle.getString("argsJson");
        if (StringUtil.isNotEmpty(argsJson)) {
            try {
                JSONObject object = new JSONObject(argsJson);
                // optString returns "" for a missing key, so an argsJson without a key clears the
                // value read from the bundle.
                partyId = object.optString("partyId");
                organizerId = object.optString("organizerId");
            } catch (Exception e) {
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public PagedGeoRequest createRequest() {
        // Overwrites the inherited type fields every time, so this sheet always requests with 17
        // and 26.
        sheetType = 17;
        dataType = 26;
        request = new NoteSearchRequest();
        ((NoteSearchRequest) request).setType(sheetType);
        ((NoteSearchRequest) request).setPid(partyId);
        ((NoteSearchRequest) request).setHostUrid(organizerId);
        RequestHelper.getRequest(dataType, request, this);
        return request;
    }
}
