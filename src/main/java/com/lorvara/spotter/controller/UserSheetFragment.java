/*
 * Shows a paged list of users for one viewed user, mission and location, as a grid or a
 * single-column list. readArguments takes the ids from the arguments and picks the adapter type,
 * data type and empty-hint flag from sheetType. createRequest then builds a UserListRequest, sends
 * it through RequestHelper with this fragment as listener and shows a waiting dialog. Replies come
 * back through onItemEvent, which dismisses the dialog and hands off to the superclass, and
 * handleLoader either replaces or extends the shared loader. handleMessage reacts to app messages
 * by reloading, removing one item, or refetching page one, all through the shared request, loader
 * and adapter fields.
 */
package com.lorvara.spotter.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.ItemIdentifiable;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.FeedListResponse;
import com.lorvara.spotter.datacenter.ModeListResponse;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.util.FastClickUtil;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import org.json.JSONObject;

public class UserSheetFragment extends SheetFragment implements ItemEventListener {

    /**
     * Zero selects a plain ItemAdapter in setupAdapter; only sheet types 2, 5 and 8 set a positive
     * value.
     */
    int adapterType;
    String fromUserId,locId,missionId;
    WaitingDialog loadingDialog;

    /**
     * Later written into the loader's last flag in handleLoader.
     */
    boolean showEmptyHint;

    @Override
    protected void readArguments() {
        super.readArguments();
        // Created before the bundle check, so it is non-null whenever createRequest later shows
        // it.
        loadingDialog = new WaitingDialog(getContext());
        bgColor = Color.WHITE;
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            fromUserId = bundle.getString("fromUrid");
            missionId = bundle.getString("missionId");
            locId = bundle.getString("locId");
            // When argsJson is present its values replace the separate keys. optString yields an
            // empty string for a missing key, so a JSON without a key clears the value read just
            // above.
            String argsJson = bundle.getString("argsJson");
            if(StringUtil.isNotEmpty(argsJson))
            {
                // A parse failure is swallowed and the values from the separate keys remain.
                try {
                    JSONObject json = new JSONObject(argsJson);
                    fromUserId = json.optString("fromUrid");
                    missionId = json.optString("missionId");
                    locId = json.optString("locId");
                }catch (Exception e){}
            }

            // Sheet types not listed here keep adapterType 0 and showEmptyHint false; type 7 sets
            // only the hint.
            switch (sheetType)
            {
                case 2:
                case 5:
                    adapterType = 336;
                    dataType = 50;
                    showEmptyHint = true;
                    break;
                case 7:
                    showEmptyHint = true;
                    break;
                case 8:
                    adapterType = 337;
                    showEmptyHint = true;
                    break;
            }
        }
    }

    @Override
    protected void setupAdapter() {
        if(adapterType>0) {
            adapter = new ClickableAdapter(getContext(), adapterType);
        }
        else
            adapter = new ItemAdapter(getContext());
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onClick(View view,Object data,int position) {
                // Taps that FastClickUtil reports as too quick are dropped, and nothing is
                // forwarded when no itemClickListener is set.
                if(!FastClickUtil.isFastClick())
                    if(itemClickListener!=null)
                        itemClickListener.onClick(view,data,position);
            }
        });
    }

    @Override
    public PagedGeoRequest createRequest() {
        // Stored in the shared request field that handleMessage and handleLoader reuse.
        request = new UserListRequest();
        ((UserListRequest)request).setMode(sheetType);
        // Data types 52 and 53 swap in their own loader class; 53 sends fromUserId through
        // setAuroraId, every other type through setFUrid.
        switch (dataType)
        {
            case 52:
                loader = new FeedListResponse();
                ((UserListRequest)request).setFUrid(fromUserId);
                break;
            case 53:
                loader = new ModeListResponse();
                ((UserListRequest)request).setAuroraId(fromUserId);
                break;
            default:
                ((UserListRequest)request).setFUrid(fromUserId);
                break;
        }
        ((UserListRequest)request).setAcid(missionId);
        ((UserListRequest)request).setLcid(locId);

        // The reply reaches onItemEvent, which closes the dialog shown next.
        RequestHelper.getRequest(dataType, request, this);
        // A failure to show the dialog is ignored so the request is still returned.
        try {
            loadingDialog.show();
        }catch (Exception e){}
        return request;
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what)
        {
            case 4235:
                // Reacts only to messages for this data type and this viewed user; arg2 is
                // compared as decimal text, so arg2 123 matches fromUserId "123".
                if(msg.arg1==dataType) {
                    if(("" + msg.arg2).equals(fromUserId)) {
                        reload();
                    }
                }
                break;
            case 4238:
                if(msg.arg1==dataType) {
                    // Applies when either the signed-in user or the viewed user matches. The item
                    // is found by key, then removed at its index and announced with
                    // notifyItemRemoved so only that row changes.
                    if( (AppPreferences.getUrid(getActivity()).equals(""+msg.arg2))
                            ||(("" + msg.arg2).equals(fromUserId)))
                    {
                        if(msg.obj instanceof ItemIdentifiable) {
                            ItemIdentifiable item = (ItemIdentifiable) msg.obj;
                            ItemIdentifiable find = (ItemIdentifiable) getAdapter().findItemById(item.getKey());
                            if(find!=null)
                            {
                                int idx = adapter.indexOfItem(find);
                                adapter.removeItemAt(idx);
                                adapter.notifyItemRemoved(idx);
                            }
                        }
                    }
                }
                break;
            case 4416:
                // Only on the signed-in user's own list and with a String payload. The request is
                // resent directly, not through createRequest, so no waiting dialog appears.
                if(AppPreferences.getUrid(getActivity()).equals(fromUserId)) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        {
                            request.setPage(1);//重新刷新第一页
                            request.onDataLoaded((String) null);
                            RequestHelper.getRequest(dataType, request, this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        // Data type 53 gets a one-column list; every other type a four-column grid.
        switch (dataType)
        {
            case 53:
                layoutManager = new LinearLayoutManager(getActivity());
                break;
            default:
                layoutManager = new GridLayoutManager(getActivity(), 4);
                break;
        }
        return layoutManager;
    }

    @Override
    protected void handleLoader(PagedList newloader) {
        // The last flag is overwritten with showEmptyHint before the test below reads it. The new
        // page replaces the loader when that flag is false and the page is 1 or lower, or when it
        // is true and the next cursor parses to 0 or less; otherwise it is appended.
        newloader.setLast(showEmptyHint);
        if((!newloader.isLast() && newloader.getPage()<=1)
                ||(newloader.isLast() && FormatUtil.parseInt(request.getNextCursor())<=0))
        {
            loader = newloader;
            loader.setPageSize(sheetType);
            loader.setPageCount(FormatUtil.parseInt(subType));
            // On the signed-in user's own sheet type 2, a placeholder User with id "-1" and the
            // add-friend label is put first.
            if(AppPreferences.getUrid(getActivity()).equals(fromUserId)&&sheetType==2)
                loader.addAt(0,new User("-1",getString(R.string.addfriend)));
        }
        else
        {
            loader.appendFrom(newloader);
        }
    }

    @Override
    public void onItemEvent(int eventIndex, Object item) {
        // Both overloads close the waiting dialog before the superclass processes the result.
        if(loadingDialog!=null)
            loadingDialog.dismiss();
        super.onItemEvent(eventIndex, item);
    }

    @Override
    public void onItemEvent(int eventIndex, Object pagedList, Object requestObj) {
        if(loadingDialog!=null)
            loadingDialog.dismiss();
        super.onItemEvent(eventIndex, pagedList, requestObj);
    }

    @Override
    public View createEmptyView(LayoutInflater inflater, @Nullable ViewGroup view) {
        switch (dataType)
        {
            case 53:
                // Only data type 53 gets an empty view; its text varies by whether the viewed user
                // is the signed-in one, and other types return null.
                boolean me = AppPreferences.getUrid(getContext()).equals(fromUserId);
                String noStr = (me? "你" :"Ta")+"还没有团队成员";
                ImageTextView imageTextView = new ImageTextView(getContext());
                imageTextView.setText(noStr);
                imageTextView.setTextPadding(0, 20, 0, 0);
                imageTextView.setImageResource(R.drawable.member_nor);
                imageTextView.setTextColor(getResources().getColor(R.color.gray));
                return imageTextView;
        }
        return null;
    }
}
