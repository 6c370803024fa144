/*
 * Lists friends' traces and plots each entry on a footprint map, paging through them with a
 * FriendTraceRequest cursor. The first load asks for trace id "0" and allows the cache.
 * Pull-to-refresh repeats that without the cache, and load-more sends the sheet's last id.
 * onItemEvent replaces the sheet and clears the map when the trace id is "0" or nothing has loaded
 * yet. Otherwise it appends the page and adds its points. A Handler registered under key 6
 * finishes the screen on message 4287.
 */
package com.lorvara.spotter.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.FootprintViewGroup;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AddressList;
import com.lorvara.spotter.datacenter.AuthorDetail;
import com.lorvara.spotter.datacenter.FriendTraceRequest;
import com.lorvara.util.HandlerRegistry;

import java.util.ArrayList;

public class TraceAllActivity extends BaseActivity implements ItemEventListener {

    /**
     * Reused for every load. Its trace id is the paging cursor: "0" means the first page, and any
     * other value is the last id of the loaded sheet.
     */
    FriendTraceRequest request;
    /**
     * The accumulated list; it is null until the first reply arrives.
     */
    AddressList sheet;

    ProgressDialog progressDialog ;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private  FootprintViewGroup footprintView;
    private ClickableAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_trace);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4287:
                        finish();
                        break;
                }

            }
        };
        // Fixed key 6, which onDestroy unregisters.
        HandlerRegistry.register(handler, 6);

        bindActionBarViews();
        setupListeners();

        request = new FriendTraceRequest();
        request.setType(2);
        request.setTraceId("0");
        // The cache is allowed only for this first load; pull-to-refresh turns it off.
        request.setUseCache(true);
        RequestHelper.getRequest(58,request, this);

    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_base, null);
    }
    @Override
    protected void bindActionBarViews() {
        // Looks up the back button and title itself instead of calling super.bindActionBarViews,
        // and fills the title with the friends-trace string.
        backButton = (ImageView) findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.friendstrace));

        footprintView = (FootprintViewGroup) findViewById(R.id.xivfootprint);
        footprintView.setZoomAble(true);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.xswrefresh);
        recyclerView = (RecyclerView) findViewById(R.id.rc_tracelist);
        adapter = new ClickableAdapter(this,264);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }
    private void setupListeners() {
        // The dialog can be cancelled with back but not by touching outside it, and cancelling
        // just dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent event) {
                boolean retValue = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        backButton.setAlpha(1.0f);
                        finish();
                        retValue = true;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        backButton.setAlpha(0.3f);
                        retValue = true;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        backButton.setAlpha(1.0f);
                        retValue = true;
                        break;

                    default:
                        break;
                }

                return retValue;
            }
        });
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor to "0" makes onItemEvent replace the sheet and clear the
                // map.
                request.setTraceId("0");
                request.setUseCache(false);
                RequestHelper.getRequest(58, request, TraceAllActivity.this);
            }
            @Override
            public void onLoadMore() {
                if(sheet==null||sheet.isEnd()) refreshLayout.setRefreshing(false);
                else {
                    // The sheet's last id becomes the cursor. Because it is then not "0", the
                    // reply is appended.
                    request.setTraceId(""+sheet.getLastId());
                    RequestHelper.postRequest(58, request, TraceAllActivity.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(footprintView!=null) footprintView.refreshMap();
    }
    @Override
    public void onStop() {
        super.onStop();
        if(footprintView!=null) footprintView.resetMap();
    }

    /**
     * Colors a footprint for each entry, then centers the map once. A null list is skipped.
     */
    void addFootprints(ArrayList<AuthorDetail> sheets) {
        if (sheets!=null) {
            for (AuthorDetail author : sheets) {
                footprintView.setFootprintColorAt(author.getLatitude(), author.getLongitude(), R.color.main_color2);
            }
            footprintView.animateToCurrentCenter();
        }
    }
    private Handler handler;
    @Override

    protected void onDestroy() {
        // Uses the same fixed key 6 that onCreate registered.
        HandlerRegistry.unregister(6);
        footprintView.reset();
        super.onDestroy();
    }
    @Override
    public void onItemEvent(int notiId) {
        switch (notiId) {
            case 58:
                // The blocking dialog is shown only before any data has loaded; refresh and
                // load-more rely on the pull spinner instead.
                if(progressDialog!=null&&sheet==null) progressDialog.show();
                break;
        }
    }

    @Override
    public void onItemEvent(int order, Object reply, Object input) {
        // The dialog and the spinner are cleared for every reply.
        if(progressDialog!=null) progressDialog.dismiss();
        refreshLayout.setRefreshing(false);
        switch (order) {
            case 58:
                AddressList sht = (AddressList)reply;
                // A trace id other than "0" means a following page was requested
                if(sheet!=null&&!"0".equals(request.getTraceId())){
                    // Only the new page's points are added, and the existing map points stay.
                    sheet.append(sht);
                    addFootprints(sht.getItems());
                    if(refreshLayout!=null) refreshLayout.setRefreshMoreEnable(!sheet.isEnd());

                }
                else{
                    sheet = sht;
                    // This branch also handles the very first reply. The map is cleared before
                    // plotting so points from an earlier load do not remain.
                    sheet.setFirstPage(true);
                    footprintView.clearFootprint();
                    addFootprints(sht.getItems());
                    if(refreshLayout!=null) refreshLayout.setRefreshMoreEnable(!sheet.isEnd());

                }
                // The adapter always gets the whole accumulated list, not just the newest page.
                adapter.setItems(sheet.getItems());
                adapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    public void onItemEvent(int order, Object param) {
        // Failure callback: it clears the dialog and the spinner, then shows the network error
        // toast.
        if(progressDialog!=null) progressDialog.dismiss();
        refreshLayout.setRefreshing(false);
        HandlerRegistry.showToast(this,getString(R.string.neterror));

    }
}
