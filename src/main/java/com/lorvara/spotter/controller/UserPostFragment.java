/*
 * Lists the posts of one user as a paged sheet. readArguments decides whose posts to show,
 * createRequest sends a NoteSearchRequest for that urid with this fragment as listener, and
 * createEmptyView picks its wording by comparing that urid with the logged-in one.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.util.StringUtil;

import org.json.JSONObject;

public class UserPostFragment extends StickSheetFragment implements ItemEventListener {
    String userId;

    @Override
    protected void readArguments() {
        // Sheet type 13 and data type 26 are set after the superclass reads its arguments, so they
        // replace anything it set.
        super.readArguments();
        sheetType = 13;
        dataType = 26;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A plain fromUrid extra is read first, then replaced by fromUrid from argsJson when
            // that is present. optString yields an empty string when the key is missing, which
            // still replaces the plain value.
            userId = bundle.getString("fromUrid");
            String argsJson = bundle.getString("argsJson");
            if (StringUtil.isNotEmpty(argsJson)) {
                try {
                    JSONObject args = new JSONObject(argsJson);
                    userId = args.optString("fromUrid");
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public PagedGeoRequest createRequest() {
        request = new NoteSearchRequest();
        request.setAutoLoad(true);
        ((NoteSearchRequest) request).setType(sheetType);
        ((NoteSearchRequest) request).setUrId(userId);
        // The first page is requested right away with id 26, besides the request being returned to
        // the caller.
        RequestHelper.postRequest(26, request, this);
        return request;
    }

    @Override
    public View createEmptyView(LayoutInflater inflater, @Nullable ViewGroup container) {
        String to = "Ta";
        // Second-person wording is used when the listed urid is the logged-in one; otherwise,
        // including a null userId, the third-person "Ta" form is used.
        if (AppPreferences.getUrid(getContext()).equals(userId)) {
            to = "你";
        }
        ImageTextView emptyTextView = new ImageTextView(getContext());
        emptyTextView.setText(to + "还没有发布过故事");
        emptyTextView.setTextPadding(0, 20, 0, 0);
        emptyTextView.setImageResource(R.drawable.story_nor);
        emptyTextView.setTextColor(getResources().getColor(R.color.gray));

        return emptyTextView;
    }
}
