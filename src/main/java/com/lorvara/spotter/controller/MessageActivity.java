/*
 * Shows a list of notification messages in a RecyclerView, with date header rows placed between
 * them. onCreate sends an initial load with request code 80 and message id "0". Pull-to-refresh
 * asks for older messages and load-more asks for newer ones. A long press offers a delete, sent
 * with code 82. Successful responses come back through the three-argument onItemEvent, which edits
 * the shared messages list and notifies the adapter; failures arrive through the two-argument
 * overload. A Handler registered under this activity's hashCode closes the screen on certain
 * message codes and is unregistered in onDestroy.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.NotificationAdapter;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.DateHeaderItem;
import com.lorvara.spotter.datacenter.MessageItem;
import com.lorvara.spotter.datacenter.MessageItemList;
import com.lorvara.spotter.datacenter.NotificationDeleteRequest;
import com.lorvara.spotter.datacenter.NotificationRequest;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.HandlerRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives every request result for this screen as the ItemEventListener passed to
 * RequestHelper.getRequest.
 */
public class MessageActivity extends BaseActivity  implements ItemEventListener {

    NotificationAdapter adapter;
    NotificationRequest request;
    MessageItemList messageList;
    PullRefreshLayout refreshLayout;
    /**
     * Set on long press; the delete option reads the message id from it.
     */
    MessageItem selectedItem;
    int selectedPosition;
    OperationPopup menuDialog;
    Handler handler;
    int sheetType;
    private RecyclerView recyclerView;
    List<LayoutItem> messages;
    /**
     * Time of the last date header emitted while adding newer items; it stays null until the first
     * header and is cleared on a full reload.
     */
    Date olderTime;
    /**
     * The same anchor for the older direction. The first header in the newer direction also seeds
     * it, so later older loads compare against that time.
     */
    Date newerTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_base);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Codes 4287 and 4298 both close the activity; any other code is ignored.
                switch (msg.what){
                    case 4287:
                    case 4298:
                        finish();
                    default:
                        break;
                }
            }
        };

        // Keyed by hashCode so onDestroy can unregister with the same key.
        HandlerRegistry.register(handler, this.hashCode());
        Intent intent = getIntent();
        // Defaults to 0 when the launching intent has no "sheetType" extra; it is sent as the
        // request mode.
        sheetType = intent.getIntExtra("sheetType", 0);

        messages = new ArrayList<>();
        messageList = new MessageItemList();

        initViews();
        initListeners();
        adapter.setItems(messages);
        request = new NotificationRequest();
        request.setInitialLoad(true);
        request.setMode(sheetType);
        request.setOrderFlag(true);
        // An id of "0" is what the response handler tests to decide on a full reset of the list
        // and both header times.
        request.setMsgId("0");
        RequestHelper.getRequest(80, request, MessageActivity.this);
    }

    @Override
    protected View createActionBarView(){
        return getLayoutInflater().inflate(R.layout.action_bar_base, null);
    }

    void initViews(){
        backButton = (ImageView) findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView)findViewById(R.id.tv_title);
        refreshLayout = (PullRefreshLayout)findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    void initListeners(){
        adapter.setLongClickListener(new BaseViewHolder.LongClickListener() {
            @Override
            public boolean onItemLongClick(View view, Object object, int position) {
                // Only selectedItem is used by the delete path; rows are later found by id rather
                // than by this position.
                selectedPosition = position;
                selectedItem = (MessageItem)object;
                // Dismissing the previous popup first keeps at most one menu on screen.
                if(menuDialog != null){
                    menuDialog.dismiss();
                }
                menuDialog = new OperationPopup(view.getContext(), 1);
                menuDialog.setOption1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationDeleteRequest request = new NotificationDeleteRequest();
                        // The message id is kept in the request (notificationId is not sent); the
                        // response handler finds the row to remove by it.
                        request.setNotificationId(selectedItem.getMsId());
                        request.setNotificationIds(selectedItem.getMsId());
                        RequestHelper.getRequest(82, request, MessageActivity.this);
                        menuDialog.dismiss();
                    }
                });

                // Offsets the popup 100dp to the right. The negative y offset lifts it by three
                // quarters of the row's measured height, so it overlaps the pressed row.
                int xOff = CoordTransform.dpToPx(100.0F, view.getContext());
                menuDialog.showAsDropDown(view, xOff , - view.getMeasuredHeight() * 3 / 4);
                // Returning true consumes the long press.
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh pages backwards from the oldest known id. The false order flag
                // makes the response take the prepend branch.
                request.setInitialLoad(false);
                request.setOrderFlag(false);
                request.setMsgId(""+ messageList.getOldestId());
                RequestHelper.getRequest(80, request, MessageActivity.this);
            }

            @Override
            public void onLoadMore() {
                // Load-more pages forward from the newest known id and takes the append branch.
                request.setInitialLoad(false);
                request.setOrderFlag(true);
                request.setMsgId("" + messageList.getNewestId());
                RequestHelper.getRequest(80, request, MessageActivity.this);
            }
        });
    }

    /**
     * Returns a header to place before msgItem, or null when none is needed; it returns null for a
     * null item. bNew picks which time anchor is compared and then advanced. A header is made when
     * there is no anchor yet, when the day differs, or when the anchor is today and millisBetween
     * reports more than 5*60*1000 = 300000 ms.
     */
    DateHeaderItem createTimeSeparator(MessageItem msgItem, boolean bNew){
        DateHeaderItem newItem = null;
        if(msgItem != null){
            // getCreatedTime is in seconds; multiplying by 1000L converts to milliseconds in long
            // arithmetic.
            Date pubTime = new Date(msgItem.getCreatedTime() * 1000L);
            if(bNew){
                if(olderTime == null){
                    newItem = new DateHeaderItem();
                    newItem.setDate(pubTime);
                    olderTime = pubTime;
                    if(newerTime == null) newerTime = pubTime;
                }else if(!DateUtils.isSameDay(olderTime, pubTime)){
                    newItem = new DateHeaderItem();
                    newItem.setDate(pubTime);
                    olderTime = pubTime;
                }else if(DateUtils.isToday(olderTime) && DateUtils.millisBetween(pubTime, olderTime) > 5 * 60 * 1000){
                    newItem = new DateHeaderItem();
                    newItem.setDate(pubTime);
                    olderTime = pubTime;
                }
            }else{
                if(newerTime == null){
                    newItem = new DateHeaderItem();
                    newItem.setDate(pubTime);
                    newerTime = pubTime;
                }else if(!DateUtils.isSameDay(newerTime, pubTime)){
                    newItem = new DateHeaderItem();
                    newItem.setDate(pubTime);
                    newerTime = pubTime;
                }else if(DateUtils.isToday(newerTime) && DateUtils.millisBetween(newerTime, pubTime) > 5 * 60 * 1000){
                    newItem = new DateHeaderItem();
                    newItem.setDate(pubTime);
                    newerTime = pubTime;
                }
            }
        }
        return newItem;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, and only leaves the screen when none is showing.
        if(menuDialog != null && menuDialog.isShowing()){
            menuDialog.dismiss();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onItemEvent(int eventtype) {

    }

    @Override
    public void onItemEvent(int eventtype, Object data, Object extra) {
        // Stops the refresh spinner for any response, before the event type is inspected.
        refreshLayout.setRefreshing(false);
        switch (eventtype){
            case 82:{
                // On an error the list is left unchanged.
                if(!((JsonModel) data).hasError()){
                    NotificationDeleteRequest request = (NotificationDeleteRequest)extra;
                    // The row is looked up by message id, since rows may have shifted after the
                    // request was sent.
                    for(int i = 0; i < messages.size(); i++){
                        LayoutItem row = messages.get(i);
                        if(row instanceof MessageItem && ((MessageItem) row).getMsId() == request.getNotificationId()){
                            // Stops at the first matching row, so only one row is removed even if
                            // ids repeat.
                            adapter.removeItemAt(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 80: {
                MessageItemList tempList = (MessageItemList)data;
                NotificationRequest request = (NotificationRequest)extra;
                boolean bClean = request.getMsgId().equals("0");
                // True selects the newer-items direction: items are appended and the view scrolls
                // to the bottom.
                boolean bLoadNew = request.isOrdered();
                if(!tempList.hasError()){
                    if(bClean){
                        // A full reload drops the page bookkeeping and all rows. Clearing both
                        // times ensures the first item gets a header.
                        messageList.reset();
                        messages.clear();
                        olderTime = null;
                        newerTime = null;
                    }

                    if(bLoadNew){
                        tempList.reverse();
                    }
                    int addCount = 0;
                    for(MessageItem item : tempList){
                        DateHeaderItem dateItem = createTimeSeparator(item, bLoadNew);
                        if(bLoadNew){
                            if(dateItem != null){
                                messages.add(dateItem);
                                addCount++;
                            }
                            messages.add(item);
                            addCount++;
                        }else{
                            // Older items are inserted at index 0 one at a time, so each item goes
                            // in first and its date header is then pushed above it. A header of the
                            // same group already at the top is moved up above the item instead.
                            if(dateItem == null && !messages.isEmpty() && messages.get(0) instanceof DateHeaderItem){
                                // The top header is taken off and re-dated to this item. addCount
                                // is decremented because it was already counted, so moving it
                                // changes nothing overall. Example: top is header H and item A
                                // needs no new header; removing H gives -1, inserting A gives +1,
                                // and reinserting H above A gives +1, a net +1.
                                dateItem = (DateHeaderItem) messages.remove(0);
                                dateItem.setDate(new Date(item.getCreatedTime() * 1000L));
                                addCount--;
                            }
                            messages.add(0, item);
                            addCount++;
                            if(dateItem != null){
                                messages.add(0, dateItem);
                                addCount++;
                            }
                        }
                    }

                    if(bLoadNew){
                        messageList.appendItems(tempList.getItems());
                    }else{
                        tempList.reverse();
                        messageList.prependItems(tempList.getItems());
                    }
                    // Appended rows sit at the end. With 12 rows after adding 5, the inserted
                    // range starts at 7 and covers 5 rows.
                    int startIndex = bLoadNew ? (messages.size() - addCount) : 0;
                    // A clear or a prepend shifts every existing position, so a full refresh is
                    // used; only a plain append can be described as a range.
                    if(bClean || !bLoadNew){
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.notifyItemRangeInserted(startIndex, addCount);
                    }

                    if(bLoadNew){
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }else{
                        // Scrolls to the last newly prepended row, which keeps the view at the
                        // boundary with the rows shown before.
                        recyclerView.scrollToPosition(addCount - 1);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemEvent(int eventtype, Object data) {
        // Any failed request only stops the spinner and shows the network error toast; no state is
        // changed.
        refreshLayout.setRefreshing(false);
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the RecyclerView as the activity is destroyed.
        recyclerView.setAdapter(null);
        HandlerRegistry.unregister(this.hashCode());
    }
}
