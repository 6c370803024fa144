/*
 * Shows a two-column grid of TakePart items for the spot holder's SpotDetail and loads them page
 * by page with one reused TakePartsRequest. onCreate closes the screen when there is no spot
 * holder or detail. Otherwise it registers a Handler with HandlerRegistry, builds the views, and
 * asks for page 1 under request code 23. Replies come back through onItemEvent, which replaces the
 * sheet for page 1 and appends later pages before refreshing the adapter. Handler messages can
 * drop an item or set the changed flag, and finish reports RESULT_OK to the caller when that flag
 * is set.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.TakepartImageAdapter;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.datacenter.TakePartList;
import com.lorvara.spotter.datacenter.TakePartsRequest;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

public class TakepartSheetActivity extends BaseActivity implements ItemEventListener {
    /**
     * Position read from the "index" extra. It is scrolled to once after the first successful load
     * and then reset to -1, so later pages do not jump again. Only values above zero cause a
     * scroll.
     */
    int targetIndex=-1;

    /**
     * Created once in onCreate with the stid and user id. After that, refresh and load-more change
     * only its page.
     */
    TakePartsRequest request;

    /**
     * Holds every loaded item. It is null until the first successful reply; a page 1 reply
     * replaces it and later pages are appended to it.
     */
    TakePartList sheet;

    PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TakepartImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_fragment);

        // Calling finish does not stop onCreate, so the else branches keep the rest of setup from
        // running without a spot holder or detail.
        if (appData.getSpotHolder() == null) finish();
        else {
            user = appData.getSpotHolder().getSpotDetail();
            if (user == null) finish();
            else {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            switch (msg.what) {
                                case 4237:
                                    // Only an arg1 of 23 sets changed; any other value leaves it
                                    // as it was.
                                    boolean groupChanged = (msg.arg1 == 23);
                                    if (groupChanged) changed = true;
                                    break;
                                case 4238:
                                    // The message carries an item; the matching local one is taken out of the sheet
                                    boolean authorChanged = (msg.arg1 == 23);
                                    if (authorChanged && msg.obj instanceof TakePart) {
                                        TakePart author = (TakePart) msg.obj;
                                        // Looks the item up by tpId among the adapter's items.
                                        // Nothing is removed when there is no match.
                                        TakePart prev = findItemById(author.getTpId());
                                        if (prev != null) {
                                            if (sheet != null) sheet.removeItem(prev);
                                            // After the removal, the grid is redrawn and changed
                                            // is set so finish returns RESULT_OK.
                                            adapter.notifyDataSetChanged();
                                            changed = true;
                                        }
                                    }
                                    break;
                                case 4287:
                                    finish();
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                };

                // Keyed by this activity's hashCode. onDestroy unregisters the same key.
                HandlerRegistry.register(handler, this.hashCode());

                // A user id of 0 never counts as self. isSelf must be set before
                // bindActionBarViews because the adapter is constructed with it.
                if (user.getUserId() != 0 && user.getUserId() == FormatUtil.parseInt(AppPreferences.getUrid(this))) isSelf = true;

                // Must come before setupListeners, which attaches listeners to the refreshLayout
                // found here.
                bindActionBarViews();
                setupListeners();

                // Read before the first request so the first reply can scroll to it.
                targetIndex = getIntent().getIntExtra("index", -1);
                request = new TakePartsRequest();
                request.setStid(""+user.getStid());
                request.setAurId(""+user.getUserId());
                request.setPage(1);
                // The reply is handled in onItemEvent under case 23.
                RequestHelper.getRequest(23, request, this);
            }
        }
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();


        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TakepartImageAdapter(this, isSelf);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, final Object data, int type) {
                // The whole loaded list is handed to appData for ShowImageActivity, and the
                // clicked position arrives as type and is passed as "index".
                appData.setShowImageList(sheet.getItems());
                Intent intent = new Intent(view.getContext(), ShowImageActivity.class);
                intent.putExtra("showtype", 5);
                intent.putExtra("index", type);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void setupListeners() {
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent event) {
                // Returning true for down, up and cancel keeps the rest of the gesture coming to
                // this listener; other actions return false.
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
                // Page 1 makes onItemEvent replace the sheet instead of appending to it.
                request.setPage(1);
                RequestHelper.getRequest(23, request, TakepartSheetActivity.this);
            }
            @Override
            public void onLoadMore() {
                // With nothing loaded or the last page reached, this only stops the spinner and
                // sends no request.
                if(sheet==null||sheet.isEnd()) refreshLayout.setRefreshing(false);
                else {
                    request.setPage(sheet.getNextPage());
                    RequestHelper.getRequest(23, request, TakepartSheetActivity.this);
                }
            }
        });
    }
    @Override
    public void finish() {
        // setResult must come before super.finish for the caller to receive it. The back button
        // and handler message 4287 both go through here.
        if(changed) setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Scans the adapter's items in order, skips anything that is not a TakePart, and returns the
     * first one whose tpId equals the argument. It returns null when nothing matches or the
     * adapter is empty.
     */
    public TakePart findItemById(int authorId) {
        int count = adapter.getItemCount();
        if (count>0) {
            for (Object o : adapter.getItems()) {
                if(o instanceof TakePart) {
                    TakePart item = (TakePart) o;
                    if (authorId == item.getTpId()) return item;
                }
            }
        }
        return null;
    }



    @Override
    protected void onDestroy() {
        // Detaches the adapter from the RecyclerView before the activity goes away.
        if(recyclerView!=null) recyclerView.setAdapter(null);
        HandlerRegistry.unregister(this.hashCode());

        super.onDestroy();
    }


    @Override
    public void onItemEvent(int notiId) {

    }

    @Override
    public void onItemEvent(int order, Object reply, Object input) {
        // The spinner stops for every reply, whatever the order.
        if(refreshLayout!=null) refreshLayout.setRefreshing(false);
        switch (order) {
            case 23:
                TakePartList sht = (TakePartList)reply;
                // A failed reply leaves the sheet and the grid as they were.
                if(!sht.isFailed()){
                    // Appends only when a sheet exists and the page is not 1. For example, after
                    // page 1, a page 2 reply is appended, while a new page 1 reply from refresh
                    // replaces the sheet.
                    if(sheet!=null&&sht.getPage()!=1) sheet.append(sht);
                    else{
                        sheet = sht;
                        sheetCount = sheet.getSheetCount();
                        pageCount = sheet.getPageCount();
                        // The title is set only when both counts are non-zero; otherwise it keeps
                        // its previous text.
                        if(sheetCount!=0&&pageCount!=0){
                            titleView.setText(getString(R.string.takepart_title,""+sheetCount,""+pageCount));
                        }

                    }
                    adapter.setItems(sheet.getItems());
                    adapter.notifyDataSetChanged();
                    // Load-more stays enabled until the sheet reports its end.
                    if(refreshLayout!=null) refreshLayout.setRefreshMoreEnable(!sheet.isEnd());
                    // For example, an index of 5 scrolls to position 5 after the first successful
                    // load and is then reset to -1.
                    if(targetIndex>0){
                        recyclerView.scrollToPosition(targetIndex);
                        targetIndex=-1;
                    }
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int order, Object param) {
        // Failure callback: it stops the spinner and shows the network error toast.
        if(refreshLayout!=null) refreshLayout.setRefreshing(false);
        HandlerRegistry.showToast(this,getString(R.string.neterror));

    }
    private SpotDetail user = null;

    private int sheetCount = 0;
    private int pageCount = 0;
    private boolean isSelf = false;
    private boolean changed = false;
    private Handler handler;
}
