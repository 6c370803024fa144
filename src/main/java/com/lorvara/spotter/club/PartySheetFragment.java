/*
 * Lists parties through the SheetFragment base, optionally limited to one organizer whose id is
 * read from the arguments. createRequest builds a PartyListRequest from the inherited sheetType
 * and subType plus that organizer id, and sends it with the inherited dataType. When the list is
 * empty, the empty view shows a caller-supplied text, or a default that addresses the reader as
 * "你" when they are the organizer and as "Ta" otherwise.
 */
package com.lorvara.spotter.club;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.util.StringUtil;

// 用来显示活动列表
public class PartySheetFragment extends SheetFragment {

    /**
     * Stays null when there are no arguments or no "organizerId" key.
     */
    String organizerId;
    String emptyText;

    /**
     * Takes effect only if called before createEmptyView runs, since that is where it is read.
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if (bundle != null) {
            organizerId = bundle.getString("organizerId");
        }
    }

    @Override
    public PagedGeoRequest createRequest() {
        // Stored in the inherited request field as well as returned.
        request = new PartyListRequest(getContext());
        ((PartyListRequest) request).setListType(sheetType);
        ((PartyListRequest) request).setType(subType);
        ((PartyListRequest) request).setHostUid(organizerId);
        RequestHelper.getRequest(dataType, request, this);
        return request;
    }

    @Override
    public View createEmptyView(LayoutInflater inflater, @Nullable ViewGroup container) {
        String username = "Ta";
        String currentUid = AppPreferences.getUrid(getContext());
        // With a null organizerId, equals returns false, so the "Ta" wording is used.
        if (currentUid.equals(organizerId)) {
            username = "你";
        }

        ImageTextView itv = new ImageTextView(getContext());
        // An empty text, when set, replaces the default empty-list text entirely.
        if (StringUtil.isNotEmpty(emptyText)) {
            itv.setText(emptyText);
        } else {
            itv.setText(username + "还没有举办过活动");
        }
        // The top padding of 20 puts space between the flag image and the text.
        itv.setTextPadding(0, 20, 0, 0);
        itv.setImageResource(R.drawable.flag_nor);
        itv.setTextColor(getResources().getColor(R.color.gray));
        return itv;
    }
}
