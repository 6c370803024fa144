/*
 * Shows one paged list in a RecyclerView with pull-to-refresh and load-more. onCreate reads
 * settings from the arguments and builds the adapter. It registers a Handler with HandlerRegistry
 * under this fragment's hashCode and creates the request, either through a RequestFactory or
 * createRequest, which also fetches the first page for known data types. Each reply reaches
 * onItemEvent, where handleLoader either replaces the loader or appends to it before the adapter
 * is refilled. onDestroy unregisters the handler and drops every listener the hosting activity
 * set.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.CouponList;
import com.lorvara.spotter.club.CouponListRequest;
import com.lorvara.spotter.club.FundListRequest;
import com.lorvara.spotter.club.InviteListRequest;
import com.lorvara.spotter.club.InviteListResponse;
import com.lorvara.spotter.club.PartyList;
import com.lorvara.spotter.club.PartyList2;
import com.lorvara.spotter.club.PartyListRequest;
import com.lorvara.spotter.club.TotalAmountList;
import com.lorvara.spotter.club.VipListRequest;
import com.lorvara.spotter.commonview.DividerItemDecoration;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.ModeListResponse;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FastClickUtil;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class SheetFragment extends ScrollableFragment implements ItemEventListener {
    protected RecyclerView recyclerView;
    protected ItemAdapter adapter;
    /**
     * Accumulates all pages loaded so far; the adapter's items are taken from it after each reply.
     * It stays null until createRequest presets it or the first reply arrives.
     */
    protected PagedList loader;
    /**
     * Reused for every page; its page and cursor are changed in place before each send.
     */
    protected PagedGeoRequest request;
    protected PullRefreshLayout refreshLayout;
    protected int dataType;
    String TAG = "SheetFragment";
    protected int sheetType = -1;
    protected String subType;
    protected int itemViewType;
    protected View rootView;
    protected ViewGroup emptyContainer;
    protected int dividerHeight;
    protected Handler handler;
    protected ResultListener resultListener;
    RequestFactory requestFactory;
    LayoutManagerProvider layoutManagerProvider;
    protected MessageListener messageListener;
    BaseViewHolder.ClickListener itemClickListener;
    protected int bgColor = 0xffeeeeee;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        setupAdapter();
        // A set messageListener takes every message, and handleMessage then receives none.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (messageListener != null)
                    messageListener.onMessage(msg);
                else
                    SheetFragment.this.handleMessage(msg);
            }
        };
        // The hashCode is the registry key, and onDestroy unregisters with the same value.
        HandlerRegistry.register(handler, hashCode());
        // A factory, when the host set one, fully replaces createRequest and is responsible for
        // sending any first request itself.
        if (requestFactory != null) {
            request = requestFactory.createRequest(this);
        } else
            request = createRequest();
    }

    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle values are read first; argsJson below can then fill or override them.
            dataType = bundle.getInt("dataType");
            sheetType = bundle.getInt("sheetType", -1);
            subType = bundle.getString("subType");
            bgColor = bundle.getInt("bgColor", 0xffeeeeee);
            itemViewType = bundle.getInt("itemViewType", 0);
            dividerHeight = bundle.getInt("dividerHeight", 0);
            String argsJson = bundle.getString("argsJson");
            // Without argsJson the bundle values stand as read.
            if (!StringUtil.isNotEmpty(argsJson))
                return;
            try {
                JSONObject args = new JSONObject(argsJson);
                // dataType, sheetType, itemViewType and dividerHeight are taken from the JSON only
                // when still 0 or less.
                if (dataType <= 0)
                    dataType = args.optInt("dataType");
                if (sheetType <= 0)
                    sheetType = args.optInt("sheetType", -1);
                // subType and bgColor are always overwritten. When the JSON lacks them, optString
                // yields an empty string and bgColor falls back to the default grey.
                subType = args.optString("subType");
                bgColor = args.optInt("bgColor", 0xffeeeeee);
                if (itemViewType <= 0)
                    itemViewType = args.optInt("itemViewType", 0);
                if (dividerHeight <= 0)
                    dividerHeight = args.optInt("dividerHeight", 0);

            } catch (Exception e) {

            }

        }
    }

    protected void setupAdapter() {
        if (adapter == null) {
            // A positive itemViewType selects a ClickableAdapter built for that view type;
            // otherwise a plain ItemAdapter is used.
            if (itemViewType > 0)
                adapter = new ClickableAdapter(getContext(), itemViewType);
            else
                adapter = new ItemAdapter(getContext());
            adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
                @Override
                public void onItemClicked(View v, Object obj, int pos) {
                    // Clicks arriving too quickly after the previous one are dropped.
                    if (FastClickUtil.isFastClick()) {
                        return;
                    }
                    // Resolution order: a host-supplied listener handles everything; otherwise a
                    // "delete_success" payload removes that row; otherwise the row may open a
                    // screen.
                    if (itemClickListener != null)
                        itemClickListener.onItemClicked(v, obj, pos);
                    else if ("delete_success".equals(obj)) {
                        adapter.removeItemAt(pos);
                        adapter.notifyItemRemoved(pos);
                    } else {
                        // Opens a screen only when NotificationHelper builds an intent for this
                        // dataType and item; a null intent makes the click do nothing.
                        Intent intent = NotificationHelper.getPartyIntent(getContext(), dataType, adapter.getItem(pos));
                        if (intent != null)
                            startActivity(intent);
                    }
                }
            });
        }
    }

    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Returns the removed row's former index, or -1 when the object is not listed or there is no
     * adapter.
     */
    public int removeItem(Object object) {
        if (adapter != null) {
            int index = adapter.indexOfItem(object);
            if (index >= 0) {
                adapter.removeItemAt(index);
                adapter.notifyItemRemoved(index);
            }
            return index;
        }
        return -1;
    }

    public void notifyItemChanged(int position) {
        if (adapter != null)
            adapter.notifyItemChanged(position);
    }
    public ItemAdapter getAdapter() {
        return adapter;
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.ctrl_fragment, container, false);
    }

    /**
     * Subclasses return a view to show when the list is empty; null means no empty view is added.
     */
    public View createEmptyView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This local rootView is the inflated layout, while the field of the same name is its
        // layout_root child.
        ViewGroup rootView = (ViewGroup) createContentView(inflater, container);
        this.rootView = rootView.findViewById(R.id.layout_root);
        emptyContainer = (ViewGroup) rootView.findViewById(R.id.layout_empty);
        if (emptyContainer != null) {
            View emptyView = createEmptyView(inflater, emptyContainer);
            if (emptyView != null) {
                // The empty view is centered only inside a FrameLayout container; other containers
                // use its own layout params.
                if (emptyContainer instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    emptyView.setLayoutParams(params);
                }
                emptyContainer.addView(emptyView);
            }
        }
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager;
        if (layoutManagerProvider != null) {
            layoutManager = layoutManagerProvider.createLayoutManager();
        } else
            layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(bgColor);
        // Dividers appear only for a positive height, which is given in dp and converted to
        // pixels.
        if (dividerHeight > 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1,
                    CoordTransform.dpToPx(dividerHeight, getContext()), getResources().getColor(R.color.divider_line)));

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always returns to page 1 and passes an empty string to onDataLoaded,
                // so the reply is handled as a first page and replaces the loader.
                request.setPage(1);
                request.onDataLoaded("");
                RequestHelper.getRequest(dataType, request, SheetFragment.this);
            }

            @Override
            public void onLoadMore() {
                // When no loader exists yet or its canLoadMore() returns true, the spinner is
                // stopped and nothing is sent.
                if (loader == null || loader.canLoadMore()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // When the loader reports isLast(), the loaded row count is passed to
                    // onDataLoaded; otherwise the request moves to the loader's next page number.
                    if (loader.isLast()) {
                        request.onDataLoaded("" + loader.getLoadedCount());
                    } else
                        request.setPage(loader.getNextPage());
                    RequestHelper.getRequest(dataType, request, SheetFragment.this);
                }
            }
        });

        return rootView;
    }

    /**
     * Same first-page reset as pull-to-refresh, but does nothing when no request was created.
     */
    public void reload() {
        if (request != null) {
            request.setPage(1);
            request.onDataLoaded("");
            RequestHelper.getRequest(dataType, request, SheetFragment.this);
        }
    }

    public void setLayoutManagerProvider(LayoutManagerProvider layoutManagerProvider) {
        this.layoutManagerProvider = layoutManagerProvider;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * True only when row 0 is fully visible in a linear or grid layout; any other layout manager,
     * or no list, gives false.
     */
    public boolean isAtTop() {
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
            } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
            }
        }
        return false;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Receives handler messages only when no MessageListener is set; subclasses override it.
     */
    protected void handleMessage(Message msg) {

    }

    public PagedList getLoader() {
        return loader;
    }

    /**
     * Replaces the rows directly and leaves the loader unchanged, so a later page reply rebuilds
     * the rows from the loader.
     */
    public void setData(List<? extends LayoutItem> list) {
        if (adapter != null) {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void setRequest(PagedGeoRequest request) {
        this.request = request;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setSheetType(int sheetType) {
        this.sheetType = sheetType;
    }

    public void setItemClickListener(BaseViewHolder.ClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setRequestFactory(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    /**
     * Picks a request and an empty loader by dataType and, for those known types, fetches the
     * first page at once with dataType as the request code. Any other dataType returns null and
     * sends nothing.
     */
    public PagedGeoRequest createRequest() {
        PagedGeoRequest request = null;
        switch (dataType) {
            case 53:
                request = new UserListRequest();
                ((UserListRequest) request).setMode(sheetType);
                loader = new ModeListResponse();
                break;
            case 124:
                request = new PartyListRequest(getContext());
                ((PartyListRequest) request).setListType(sheetType);
                ((PartyListRequest) request).setType(subType);
                loader = new PartyList();
                break;
            case 138:
                request = new InviteListRequest();
                loader = new InviteListResponse();
                break;
            case 140:
                request = new VipListRequest();
                loader = new PartyList2();
                break;
            case 154:
                request = new CouponListRequest();
                loader = new CouponList();
                break;
            case 202:
                request = new FundListRequest();
                loader = new TotalAmountList();
                break;
        }
        if (request != null)
            RequestHelper.getRequest(dataType, request, SheetFragment.this);
        return request;
    }

    /**
     * Reattaches the adapter when the fragment becomes visible again after clearAdapter or an
     * earlier detach.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden() && recyclerView.getAdapter() == null)
            recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && recyclerView.getAdapter() == null)
            recyclerView.setAdapter(adapter);
    }

    /**
     * Detaches the adapter until onResume or onHiddenChanged reattaches it.
     */
    public void clearAdapter() {
        if (recyclerView != null)
            recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
    }

    /**
     * Clears every listener and pending handler message so no callback reaches the host after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerRegistry.unregister(hashCode());
        resultListener = null;
        requestFactory = null;
        layoutManagerProvider = null;
        messageListener = null;
        itemClickListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /** True when the list shows its first row at the top (or there is no list). */
    public boolean isScrolledToTop() {
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }

    // A first page replaces the current loader; later pages are appended to it
    protected void handleLoader(PagedList newLoader) {
        // A page is treated as first when it is non-cursor with page 1 or less, or cursor-based
        // with a next cursor of 0 or less. For example, page 1 replaces the loader and page 3 is
        // appended.
        // Every page learns the sheet's type first: lists such as PartyList pick their rows' kinds from it.
        newLoader.setPageSize(sheetType);
        // subType is parsed as a number and passed as the page count.
        newLoader.setPageCount(FormatUtil.parseInt(subType));
        newLoader.buildItems();
        // && binds tighter than ||, so exactly the two cases above replace the loader, and every
        // other page is appended to the existing one.
        if (!newLoader.isLast() && newLoader.getPage() <= 1 || newLoader.isLast() && FormatUtil.parseInt(request.getNextCursor()) <= 0) {
            loader = newLoader;
        } else
            loader.appendFrom(newLoader);
    }

    @Override
    public void onItemEvent(int itemType) {

    }

    @Override
    public void onItemEvent(int itemType, Object obj, Object extras) {
        // The spinner stops on every reply, even one that is null or carries an error.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        PagedList pagedList = (PagedList) obj;
        if (pagedList != null && !pagedList.hasError()) {
            handleLoader(pagedList);
            // The listener receives the merged loader along with the raw page just received.
            if (resultListener != null)
                resultListener.onResult(loader, obj);
            adapter.setItems(loader.getItems());
            adapter.notifyDataSetChanged();
            // When a page was appended instead of replacing the loader, a 20 px scroll moves the
            // list toward the new rows.
            if (loader != pagedList)
                recyclerView.scrollBy(0, 20);
            if (refreshLayout != null)
                refreshLayout.setRefreshMoreEnable(!loader.canLoadMore());
            // The empty state is handled only when createEmptyView supplied a view. While there
            // are no rows the list background turns transparent, and it returns to bgColor once
            // rows exist.
            if (emptyContainer != null && emptyContainer.getChildCount() > 0) {
                if (adapter.getItemCount() <= 0) {
                    emptyContainer.setVisibility(View.VISIBLE);
                    recyclerView.setBackgroundColor(0x00000000);
                } else {
                    emptyContainer.setVisibility(View.GONE);
                    recyclerView.setBackgroundColor(bgColor);
                }
            }

        }
    }

    /**
     * Failures only stop the spinner and show a network error toast; the request keeps its page
     * and cursor for the next attempt.
     */
    @Override
    public void onItemEvent(int itemType, Object extra) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        HandlerRegistry.showToast(getActivity(), getString(R.string.neterror));
    }

    /**
     * Called after each successful page has been merged, before the adapter is refilled.
     */
    public interface ResultListener {
        public void onResult(PagedList loader, Object result);
    }

    /**
     * Gets this fragment as the reply listener; the returned request is used for every later
     * refresh and load-more.
     */
    public interface RequestFactory {
        public PagedGeoRequest createRequest(ItemEventListener listener);
    }

    public interface LayoutManagerProvider {
        public RecyclerView.LayoutManager createLayoutManager();
    }

    /**
     * When set, it receives every handler message in place of handleMessage.
     */
    public interface MessageListener {
        public void onMessage(Message msg);
    }
}
