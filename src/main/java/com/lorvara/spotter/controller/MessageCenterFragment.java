/*
 * Shows the user's message list with a pull-to-refresh layout and a RecyclerView, pages through
 * messages from the server, and lets rows be marked read, deleted, or used to block or unblock the
 * sender. Request codes route every server reply into the three-argument onItemEvent: 80 for
 * message pages, 90 for block and unblock, 92 for deletes and 50 for contact matches. A Handler
 * registered in HandlerRegistry takes broadcasts that reload the list or update one sender's
 * relation. Four local rows are built in onCreate and put at the top of every freshly loaded list.
 * An ItemTouchHelper slides one row at a time to the left to show its delete view.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.assembly.MessageSheetViewHolder;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.FriendList;
import com.lorvara.spotter.datacenter.MessageDeleteRequest;
import com.lorvara.spotter.datacenter.MessageItem;
import com.lorvara.spotter.datacenter.MessageItemList;
import com.lorvara.spotter.datacenter.NotificationRequest;
import com.lorvara.spotter.datacenter.RelationInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ReportRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.spotter.datacenter.dao.ContactReader;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.spotter.dialog.RecommendContactDialog;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageCenterFragment extends ScrollableFragment implements ItemEventListener {

    private final static String LOGTAG = "MessageCenter";
    ClickableAdapter messageAdapter;
    ItemTouchHelper swipeHelper;
    RecyclerView.ViewHolder swipedViewHolder;

    View closeTipView;
    PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    List<MessageItem> messages;
    MessageItem headerItem;
    MessageItem recommendItem;
    MessageItem followItem;
    MessageItem promoItem;
    ArrayList<User> contacts;
    NotificationRequest messageRequest;
    Handler uiHandler;
    View headerTipLayout;
    /**
     * Paging cursor: holds the msId of the last server item received, and is sent as the msgId of
     * the next load-more request. Zero, sent as "0", asks for the first page.
     */
    int lastMessageId = 0;
    /**
     * Set when a page comes back empty or with an error; after that onLoadMore only stops the
     * spinner and sends no request.
     */
    boolean noMoreData;
    /**
     * Set when a click marks a row read; onResume reads it and then clears it.
     */
    boolean dirty;
    OperationPopup deleteMenu;
    /**
     * Keyed by identity, so two delete requests for the same row stay separate entries. Each entry
     * is removed when its 92 reply arrives.
     */
    final Map<MessageDeleteRequest, MessageItem> pendingDeletes = new IdentityHashMap<MessageDeleteRequest, MessageItem>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(LOGTAG, "onCreate");

        // Handles broadcasts from other screens; it runs on the main thread, so it can touch the
        // adapter directly.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Relation update for one sender: msg.obj is the sender's user id and arg1 the
                    // new relation value. If no row has that sender, nothing happens.
                    case 4426:
                        String userId = (String) msg.obj;
                        int pos = findPositionByUserId(userId);

                        if (pos >= 0) {
                            MessageItem msgItem = messages.get(pos);
                            RelationInfo relation = msgItem.getRelation();
                            if (relation == null) {
                                relation = new RelationInfo();
                                msgItem.setRelation(relation);
                            }
                            // Stored as a string, e.g. arg1 0 becomes "0", matching the values the
                            // report reply writes.
                            relation.setRelation("" + msg.arg1);
                            messageAdapter.notifyItemChanged(pos);
                        }
                        break;

                    // Both codes reload from the first page without the cache, but only while the
                    // fragment is visible. A hidden fragment reloads in onHiddenChanged instead.
                    case 4400:
                    case 4406:
                        if (isVisible()) {
                            messageRequest.setUseCache(false);
                            messageRequest.setMsgId("0");
                            RequestHelper.getRequest(80, messageRequest, MessageCenterFragment.this);
                        }
                        break;
                }
            }
        };

        // Registered under this fragment's hashCode; onDestroy unregisters the same key, so
        // broadcasts stop reaching a destroyed fragment.
        HandlerRegistry.register(uiHandler, hashCode());

        messageAdapter = new ClickableAdapter(getActivity(), 400);
        messageAdapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object data, int pos) {
                MessageItem item = (MessageItem) data;
                // A click moves a row to state 2 only once; repeated clicks on a read row do
                // nothing and leave dirty unchanged.
                if (item != null && item.getState() !=2) {
                    dirty = true;
                    item.setState(2);
                    messageAdapter.notifyItemChanged(pos);
                }

            }
        });

        messageAdapter.setLongClickListener(new BaseViewHolder.LongClickListener() {

            @Override
            public boolean onItemLongClicked(View view, Object data, int pos) {
                boolean processed = false;
                MessageItem item = (MessageItem)data;
                // Rows of these types get no popup, and the listener returns false. Every other
                // type gets the two-option menu and consumes the long press.
                if (item.getMsgType() != 100
                        && item.getMsgType() != 40
                        && item.getMsgType() != 2
                        && item.getMsgType() != 3
                        && item.getMsgType() != 202
                        && item.getMsgType() != 200
                        && item.getMsgType() != 201) {
                    deleteMenu = new OperationPopup(view.getContext(), 2);
                    deleteMenu.setOption1Text("删除");
                    deleteMenu.setOption1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            MessageDeleteRequest deleteRequest = new MessageDeleteRequest();
                            // The row position rides in op; the 92 callback finds the row again
                            // through pendingDeletes.
                            deleteRequest.setOp(pos);
                            deleteRequest.setRelatedUrid(""+item.getFromUserId());
                            // Keeps the row object itself, so the reply can find it even after
                            // rows above it are added or removed.
                            pendingDeletes.put(deleteRequest, item);

                            RequestHelper.getRequest(92, deleteRequest, MessageCenterFragment.this);
                            deleteMenu.dismiss();
                        }
                    });

                    final RelationInfo relation = item.getRelation();
                    // The label depends on the row's current relation: a missing relation or a
                    // related one offers the first label, otherwise the second.
                    if (relation == null || relation.isRelated()) {
                        deleteMenu.setOption2Text("屏蔽此人");
                    } else {
                        deleteMenu.setOption2Text("取消屏蔽");
                    }

                    deleteMenu.setOption2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            User user = item.getFromUser();
                            if (user != null) {
                                ReportRequest reportRequest = new ReportRequest();
                                reportRequest.setTarget(relation);
                                // The row position rides in reasonType; the 90 reply uses it to
                                // redraw that row.
                                reportRequest.setReasonType(pos);
                                reportRequest.setRurId(user.getUrid());
                                RequestHelper.getRequest(90, reportRequest, MessageCenterFragment.this);
                                deleteMenu.dismiss();
                            }
                        }
                    });

                    int offset = CoordTransform.dpToPx(100, view.getContext());
                    // Opens 100dp to the right of the row and up by three quarters of its height,
                    // e.g. a 120px row gives a y offset of -90px.
                    deleteMenu.showAsDropDown(view, offset, -view.getMeasuredHeight()*3/4);
                    processed = true;
                }
                return processed;
            }
        });


        // These four local rows have no server data. Their created time is in seconds, the current
        // millisecond time divided by 1000.
        promoItem = new MessageItem();
        promoItem.setMsgType(202);
        promoItem.setCreatedTime(DateUtils.currentTimeMillis() / 1000L);

        followItem = new MessageItem();
        followItem.setMsgType(201);
        followItem.setCreatedTime(DateUtils.currentTimeMillis() / 1000L);

        headerItem = new MessageItem();
        headerItem.setMsgType(200);
        headerItem.setCreatedTime(DateUtils.currentTimeMillis() / 1000L);

        recommendItem = new MessageItem();
        recommendItem.setMsgType(203);
        recommendItem.setCreatedTime(DateUtils.currentTimeMillis() / 1000L);

        // Negative pixel limit for the left swipe; on a screen where 70dp is 210px it is -210.
        final int maxOffset = -CoordTransform.dpToPx(70, getActivity());
        swipeHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            float lastDx;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Rows can only be swiped left; dragging is off.
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Logger.debug("SWIPE", "onSwiped,  viewHolder=" + viewHolder + ", direction=" + direction);

            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {

                // A row counts as swiped once it has moved 30% of its width.
                return 0.3f;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY
                    , int actionState, boolean isCurrentlyActive) {
                Logger.debug("SWIPE", "onChildDraw, actionState=" + actionState + ", DX=" + dX + ", viewHolder=" + viewHolder + ", isCurrentlyActive=" + isCurrentlyActive);

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {


                    // A jump of 300px or more from the last drawn offset, or a row that is not
                    // clickable, releases the row instead of moving it. Otherwise dX is clamped,
                    // e.g. -250 with a limit of -210 draws at -210.
                    if (Math.abs(dX - lastDx) < 300 && ((MessageSheetViewHolder) viewHolder).isClickable()) {
                        lastDx = dX;


                        // the swipe never goes further left than maxOffset
                        if (dX <= maxOffset) {
                            dX = maxOffset;
                        }
                        ((MessageSheetViewHolder)viewHolder).getDeleteView().setTranslationX(dX);
                        ((MessageSheetViewHolder)viewHolder).getFrontLayout().setTranslationX(dX);
                    } else {
                        // Makes ItemTouchHelper drop its handling of this row, which ends the
                        // swipe.
                        swipeHelper.onChildViewDetachedFromWindow(viewHolder.itemView);
                    }
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Logger.debug("SWIPE", "clearView,  viewHolder=" + viewHolder);

                // Resets the jump check for the next swipe and puts both layers back in place.
                lastDx = 0;
                ((MessageSheetViewHolder)viewHolder).getDeleteView().setTranslationX(0);
                ((MessageSheetViewHolder)viewHolder).getFrontLayout().setTranslationX(0);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                Logger.debug("SWIPE", "onSelectedChanged, actionState=" + actionState + ", viewHolder=" + viewHolder
                        + ", curSwipViewHolder=" + swipedViewHolder);

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    // Only one row stays swiped open: starting a swipe on another row releases the
                    // previous one first.
                    if (swipedViewHolder != null && swipedViewHolder != viewHolder) {
                        swipeHelper.onChildViewDetachedFromWindow(swipedViewHolder.itemView);
                    }

                    swipedViewHolder = viewHolder;
                }

                super.onSelectedChanged(viewHolder, actionState);
            }
        });

        messageRequest = new NotificationRequest();
        messageRequest.setMode(1);
        messageRequest.setUseCache(true);
        messageRequest.setMsgId(lastMessageId + "");
        // The first load may use the cache. lastMessageId is still 0 here, so the reply takes the
        // full reload path.
        RequestHelper.getRequest(80, messageRequest, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // No container means there is nothing to attach to, so no view is built.
        if (container == null) return null;

        Logger.debug(LOGTAG, "onCreateView");
        View view = inflater.inflate(R.layout.ctrl_messagecenter, container, false);
        headerTipLayout = view.findViewById(R.id.layout_tip);
        closeTipView = headerTipLayout.findViewById(R.id.iv_close);
        closeTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerTipLayout.setVisibility(View.GONE);
            }
        });

        headerTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without contacts permission the click only asks for it;
                // onRequestPermissionsResult repeats the click once every permission is granted.
                if (!DeviceUtils.hasContactsPermission(getActivity())) {

                    DeviceUtils.requestPermissions(MessageCenterFragment.this, 4106,
                            Manifest.permission.READ_CONTACTS);
                    return;
                }

                headerTipLayout.setVisibility(View.GONE);
                // Remembers in AppPreferences that contacts were read, but only when at least one
                // contact was found.
                contacts = ContactReader.readPhoneContacts(getActivity());
                if (contacts != null && contacts.size() > 0) {
                    AppPreferences.setPermission(getActivity(), 7, true);
                }

                String contactString = SearchUserActivity.buildContactParam(contacts);

                UserListRequest searchRequest = new UserListRequest();
                searchRequest.setFromLocation(LocoLocation.getInstance(getActivity().getApplicationContext()).getBestLocation());
                searchRequest.setMode(1);
                searchRequest.setContacts(contactString);
                // Sends the contacts and the best known location; matches come back under code 50.
                RequestHelper.postRequest(50, searchRequest, MessageCenterFragment.this);
            }
        });

        // The contact tip is shown only the first time this screen asks AppPreferences.
        if (AppPreferences.isFirstShow(getActivity(), 30)) {
            headerTipLayout.setVisibility(View.VISIBLE);
        }

        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(messageAdapter);
        swipeHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll releases the open swiped row, so a half-open row is not left behind.
                if (swipedViewHolder != null) {
                    swipeHelper.onChildViewDetachedFromWindow(swipedViewHolder.itemView);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the cursor so the reply takes the reload path, and also refreshes the
                // stored message state through loadMessages.
                lastMessageId = 0;
                messageRequest.setUseCache(false);
                messageRequest.setMsgId(lastMessageId + "");
                RequestHelper.getRequest(80, messageRequest, MessageCenterFragment.this);

                loadMessages();
            }

            @Override
            public void onLoadMore() {
                // Without more data the spinner still has to be stopped here, since no reply will
                // arrive to stop it.
                if (!noMoreData) {
                    messageRequest.setUseCache(false);
                    messageRequest.setMsgId(lastMessageId+"");
                    RequestHelper.getRequest(80, messageRequest, MessageCenterFragment.this);
                }else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(LOGTAG, "onResume start");

        // once no message is unread any more, clear the stored message state
        if (messages != null && dirty) {
            boolean foundUnread = false;
            // One row still in state 1 is enough to keep the stored state, so the loop stops at
            // the first one.
            for (MessageItem item : messages) {
                if (1 == item.getState()) {
                    foundUnread = true;
                    break;
                }
            }

            if (!foundUnread) {
                AppPreferences.setMessageState(getActivity(), "");
                HandlerRegistry.broadcastEmpty(4401);
            }
        }

        // Cleared even when messages is null, so a click before a load does not carry over.
        dirty = false;
        Logger.debug(LOGTAG, "onResume end");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Each time the fragment is shown again, the list reloads from the first page without
            // the cache.
            messageRequest.setUseCache(false);
            messageRequest.setMsgId("0");
            RequestHelper.getRequest(80, messageRequest, this);
        }
    }


    /**
     * Linear scan that returns the first row whose sender id matches, or -1 for a null id, no
     * list, or no match.
     */
    int findPositionByUserId(String userId) {
        if (userId == null || messages == null) return -1;
        for (int i = 0; i < messages.size(); i++) {
            MessageItem msgItem = messages.get(i);
            User user = msgItem.getFromUser();
            if (user != null && userId.equals(user.getUrid())) {
                return i;
            }
        }

        return -1;
    }

    void loadMessages() {

        // Runs the network call on TaskExecutor, away from the main thread. Each path that reaches
        // a broadcast sends 4401.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String reponse = RemoteServer.getInstance().getMessageStateUrl(getContext());
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String messageState = jsonObject.optString("state");
                    AppPreferences.setMessageState(getActivity(), messageState);
                    jsonObject = jsonObject.optJSONObject("data");
                    // Only data of Type 3 whose activity has a non-empty label2 is broadcast with
                    // the activity object and its MSID as arg2.
                    if (jsonObject != null && 3 == jsonObject.optInt("Type")) {
                        ActivityInfo activity = new ActivityInfo();
                        activity.parseJson(new JSONObject(jsonObject.optString("Content")));
                        if (StringUtil.isNotEmpty(activity.getLabel2())) {
                            HandlerRegistry.broadcastWithArgsAndObject(4401, 0, jsonObject.optInt("MSID"),
                                    activity);
                            return;
                        }
                    }

                    // Any other reply sends 4401 with no payload.
                    HandlerRegistry.broadcastEmpty(4401);
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void onItemEvent(int requestCode) {

    }

    @Override
    public void onItemEvent(int requestCode, Object result, Object obj) {
        // Every reply, of any code, ends the pull or load-more spinner.
        refreshLayout.setRefreshing(false);
        switch (requestCode) {
            //消息加载
            case 80:
                Logger.debug(LOGTAG, "onDataLoadSucess,  data=" + result);
                MessageItemList data = (MessageItemList) result;
                List<MessageItem> items = data.getItems();

                if (!data.hasError() && items != null) {
                    // A first load, or a request sent with msgId "0", replaces the list; any other
                    // msgId appends a page.
                    if (messages == null || "0".equals(((NotificationRequest)obj).getMsgId())) {//重新加载

                        if (items.size() == 0) {
                            noMoreData = true;
                        } else {
                            noMoreData = false;
                            // The cursor comes from the server items before the local rows are
                            // inserted, so it never takes a local row's id.
                            lastMessageId = items.get(items.size() - 1).getMsId();
                        }

                        messages = items;
                        // Gives the order header, follow, promo, recommend, then server items;
                        // three server items make a list of seven.
                        messages.add(0, headerItem);
                        messages.addAll(1, java.util.Arrays.asList(followItem, promoItem, recommendItem));

                    }else {
                        // An empty later page ends paging and leaves the list as it is.
                        if (items.size() > 0) {
                            lastMessageId = items.get(items.size() - 1).getMsId();
                            messages.addAll(items);
                        }else {
                            noMoreData = true;
                        }
                    }

                    messageAdapter.setItems(messages);
                    messageAdapter.notifyDataSetChanged();


                } else {
                    // An error or a null item list also ends paging until a refresh clears it.
                    noMoreData = true;
                }
                break;

            case 90:
                JsonModel jsonModel = (JsonModel) result;
                if (!jsonModel.hasError()) {
                    ReportRequest reportRequest = (ReportRequest) obj;
                    RelationInfo relationInfo = reportRequest.getTarget();
                    //2-屏蔽 3－解除屏蔽
                    if ("2".equals(reportRequest.getOp())) {
                        // The relation value written here matches the one a 4426 broadcast writes
                        // as its arg1 string.
                        relationInfo.setRelation("0");
                    } else if ("3".equals(reportRequest.getOp())) {
                        relationInfo.setRelation("1");
                    }
                    // reasonType holds the position taken at long press, so the row at that
                    // position is redrawn.
                    messageAdapter.notifyItemChanged(reportRequest.getReasonType());
                    HandlerRegistry.showToast(getContext(), getString(R.string.str_optsuccess));
                }else {
                    HandlerRegistry.showToast(getContext(), getString(R.string.str_opterror));
                }
                break;

            case 92:
                JsonModel deleteReply = (JsonModel) result;
                if (!deleteReply.hasError()) {
                    MessageDeleteRequest deleteRequest = (MessageDeleteRequest) obj;
                    // The row chosen at long press is looked up again, since positions may have moved.
                    MessageItem deletedItem = pendingDeletes.remove(deleteRequest);
                    // A missing map entry or a row no longer in the list leaves the adapter
                    // untouched.
                    int index = (deletedItem == null || messages == null) ? -1 : messages.indexOf(deletedItem);
                    if (index >= 0) {
                        messageAdapter.removeItemAt(index);
                        messageAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case 50:
                FriendList users = (FriendList) result;
                // No users or a zero count returns at once, so no dialog is shown.
                if (users == null || users.getCount() <= 0) return;

                ArrayList<User> validFriends = new ArrayList<User>();
                ArrayList<User> friendList = users.getUsers();
                for (User u : friendList) {
                    // A user is kept only with a phone number, the contact flag, and a match in
                    // the phone contacts read earlier. The contact's name goes into extra info.
                    if (StringUtil.isNotEmpty(u.getPhone()) && u.isContact()) {

                        User contact = SearchUserActivity.findContactByPhone(u.getPhone(), contacts);
                        if (contact != null) {
                            u.setExtraInfo(contact.getUsername());
                            validFriends.add(u);
                        }
                    }
                }

                // The dialog opens only if at least one user matched.
                if (validFriends.size() > 0) {
                    final RecommendContactDialog dialog = new RecommendContactDialog(getActivity());
                    dialog.setData(validFriends);
                    dialog.show();
                }

                break;
        }
    }

    @Override
    public void onItemEvent(int requestCode, Object result) {
        // Failure path for every request: stops the spinner and shows the network error toast.
        refreshLayout.setRefreshing(false);
        HandlerRegistry.showToast(getActivity(), getString(R.string.neterror));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        HandlerRegistry.unregister(hashCode());
    }


    @Override
    public void scrollToTop() {

        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty result means the request was interrupted, so nothing is shown.
        if (grantResults.length == 0)
            return;
        for (int i = 0; i < grantResults.length; i++) {

            // One denied permission shows the explanation dialog for 4106 and ends handling.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                MessageDialog dialog = new MessageDialog(getActivity());
                switch (requestCode) {
                    case 4106:
                        dialog.setMessage("通过读取通讯录可以为您更丰富准确的推荐您熟悉的朋友");
                        dialog.show();
                        break;
                }

                return;
            }
        }

        switch (requestCode) {
            case 4106:
                // All granted: repeating the click now passes the permission check and reads the
                // contacts.
                headerTipLayout.performClick();
                break;
        }
    }
}
