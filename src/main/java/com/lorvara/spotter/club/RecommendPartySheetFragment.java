/*
 * Shows the recommended party list (sheetType 1, data type 124) with a tag header row at the top
 * and a floating filter bar. The bar hides while the user scrolls down and comes back on scrolling
 * up. A scroll listener adds up vertical movement in one direction; past a 100-pixel threshold it
 * schedules the shared ShowHideRunnable on the inherited handler after 500 ms, cancelling any
 * pending run first. Handler message 4236 carries filter choices: each resets the shared request
 * to page 1 and sends it again. Message 4237 carries like changes, which patch the matching list
 * item in place. onItemEvent rebuilds the adapter list from the header and every loaded item.
 */
package com.lorvara.spotter.club;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorvara.callback.PagedList;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.TypedValue2;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

public class RecommendPartySheetFragment extends SheetFragment {

    View filterLayout;
    PartyTagsHolder filterHelper;
    /**
     * Tags from the latest first page; both the header row and filterHelper use this list, and it
     * is null until a first page arrives.
     */
    ArrayList<TagItem> items;

    /**
     * A single reusable runnable, so removeCallbacks can cancel whichever show or hide is still
     * pending; it is created in onCreate, before the scroll listener can use it.
     */
    ShowHideRunnable hideShowRunnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideShowRunnable = new ShowHideRunnable();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.ctrl_recommend_partsheetfragment, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        filterLayout = contentView.findViewById(R.id.layout_filter);
        filterHelper = new PartyTagsHolder(filterLayout);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // On a direction change the sum restarts. E.g. lastDy 8 and dy -5 give a product
                // of -40 ≤ 0, so scrollDistance resets before -5 is added. A lastDy of 0 means no
                // earlier event, so there is no reset.
                if (lastDy != 0 && lastDy * dy <= 0) {
                    // 如果移动方向改变就清空
                    scrollDistance = 0;
                }
                lastDy = dy;

                scrollDistance += dy;
                // E.g. scrolls of 40, 40 and 30 reach 110 > 100 and schedule a hide. Each further
                // qualifying event reposts it, so the hide runs 500 ms after the last one.
                if (scrollDistance > threshold) {
                    // hide
                    handler.removeCallbacks(hideShowRunnable);
                    hideShowRunnable.setShow(false);
                    handler.postDelayed(hideShowRunnable, 500);
                } else if (scrollDistance < -threshold) {
                    // The bar is shown only when the top item is scrolled off. At position 0 the
                    // header item, which holds the same tags, is on screen, so the bar is hidden
                    // at once without animation.
                    if (firstPos > 0) {
                        // show
                        handler.removeCallbacks(hideShowRunnable);
                        hideShowRunnable.setShow(true);
                        handler.postDelayed(hideShowRunnable, 500);
                    } else if (firstPos == 0) {
                        // 取消
                        recyclerView.scrollTo(0, 0);
                        filterLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        return contentView;
    }

    /**
     * The flag is read when run fires, so the last setShow call before then decides whether the
     * bar shows or hides.
     */
    class ShowHideRunnable implements Runnable {
        boolean show;

        public void setShow(boolean show) {
            this.show = show;
        }

        @Override
        public void run() {
            if (show) {
                showFilter();
            } else {
                hideFilter();
            }
        }
    }

    /**
     * Signed pixel total since the last direction change; lastDy is the previous dy; threshold
     * applies in both directions.
     */
    int scrollDistance = 0;
    int lastDy = 0;
    int threshold = 100;

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // arg1 picks the filter: 1 is sort order, 2 is time, 3 is tag. Each branch reuses the
            // same request object, so the other filters already set stay in place.
            case 4236: {
                if (msg.arg1 == 1) {
                    TagItem tagItem = (TagItem) msg.obj;
                    // Page 1 makes the reply take the first-page branch in onItemEvent, which
                    // replaces the list and reads the tags again.
                    request.setPage(1);
                    ((PartyListRequest) request).setOrder(tagItem.getTagId());
                    RequestHelper.getRequest(124, request, this);
                    // The label changes right away, before the reload reply arrives.
                    filterHelper.setSortOrderText(tagItem.getTagName());
                } else if (msg.arg1 == 2) {
                    TagItem tagItem = (TagItem) msg.obj;
                    request.setPage(1);
                    ((PartyListRequest) request).setTimeType(tagItem.getTagId());
                    RequestHelper.getRequest(124, request, this);
                    filterHelper.setSortTimeText(tagItem.getTagName());
                } else if (msg.arg1 == 3) {
                    TagItem tagItem = (TagItem) msg.obj;
                    request.setPage(1);
                    // The "all" tag sets an empty ptnId, which onItemEvent treats as no choice and
                    // marks the first tag as selected.
                    if (((TagItem) msg.obj).isAllTag()) {
                        ((PartyListRequest) request).setPtnId("");
                    } else {
                        ((PartyListRequest) request).setPtnId(tagItem.getTagId());
                    }
                    RequestHelper.getRequest(124, request, this);
                }
                break;
            }
            case 4237: {
                // 列表项变更的情况下更新数据
                if (msg.arg1 == 124 && msg.obj instanceof PartyDetail) {
                    // Only broadcasts with arg1 124 that carry a PartyDetail reach here; the
                    // sender's copy is compared with the copy held in this list.
                    PartyDetail pd = (PartyDetail) msg.obj;
                    PartyDetail target = findPartyById(pd.getPartyId());
                    if (target != null) {
                        // The like count is stored as a string and changes only when the liked
                        // flag differs, so repeated broadcasts are not counted twice. E.g. "12"
                        // and not liked, with pd liked, becomes "13" and liked.
                        int likeNum = FormatUtil.parseInt(target.getLikeNum());
                        if (pd.isLiked() != target.isLiked()) {
                            if (pd.isLiked()) {
                                likeNum++;
                                target.setLikeNum("" + likeNum);
                                target.setLiked(true);
                            } else {
                                likeNum--;
                                target.setLikeNum("" + likeNum);
                                target.setLiked(false);
                            }
                            // Only that row's position is refreshed.
                            adapter.notifyItemChanged(adapter.indexOfItem(target));
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Scans the adapter items in order, skipping the header and anything that is not a
     * PartyDetail; returns the first id match, or null.
     */
    public PartyDetail findPartyById(int partyId) {
        for (Object item : adapter.getItems()) {
            if (item instanceof PartyDetail && partyId == ((PartyDetail) item).getPartyId()) {
                return (PartyDetail) item;
            }
        }
        return null;
    }

    /**
     * setFillAfter keeps the bar at its end position until onAnimationEnd sets it GONE and clears
     * the animation; the visibility guard stops a second run.
     */
    void hideFilter() {
        if (filterLayout.getVisibility() != View.GONE) {
            try {
                Animation anim = AnimationUtils.loadAnimation(filterLayout.getContext(), R.anim.translate_up_out);
                anim.setFillAfter(true);
                filterLayout.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterLayout.setVisibility(View.GONE);
                        filterLayout.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    void showFilter() {
        // Skipped when the bar is already visible or the list's first item is on screen.
        if (filterLayout.getVisibility() != View.VISIBLE && ((LinearLayoutManager) recyclerView.getLayoutManager())
            .findFirstVisibleItemPosition() != 0) {
            try {
                Animation anim = AnimationUtils.loadAnimation(filterLayout.getContext(), R.anim.translate_down_in);
                anim.setFillAfter(true);
                filterLayout.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 动画完成之后要判断是否在顶部
                        int firstPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // After the animation the bar is made visible only if the list is still
                        // scrolled past the top; either way the animation is cleared.
                        if (firstPos > 0) {
                            filterLayout.setVisibility(View.VISIBLE);
                        }
                        filterLayout.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public PagedGeoRequest createRequest() {
        // These must match the 124 used for reloads in handleMessage.
        dataType = 124;
        sheetType = 1;
        request = new PartyListRequest(getContext());
        ((PartyListRequest) request).setListType(sheetType);
        // The reply arrives in onItemEvent below with the same request as originalData.
        RequestHelper.getRequest(dataType, request, this);
        return request;
    }

    @Override
    public void onItemEvent(int dataType, Object pagedList, Object originalData) {
        // The refresh indicator stops on both success and error.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        PagedList list = (PagedList) pagedList;
        // On error only a first-page load rebuilds the list, leaving just the header and a toast;
        // errors on later pages leave the list as it was.
        if (list == null || list.hasError()) {
            if (request.getPage() == 1) {
                ArrayList dataList = new ArrayList();
                TypedValue2 headerItem = new TypedValue2();
                headerItem.setValue(items);
                headerItem.setType(28);
                dataList.add(headerItem);
                filterHelper.bind(items, -1);
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
                HandlerRegistry.showToast(getContext(), "暂无内容");
            }
        } else if (list != null) {
            // A first page replaces the loader and reads new tags; later pages are appended to the
            // loader already held.
            if (list.getPage() <= 1) {
                loader = list;
                loader.setPageSize(sheetType);
                items = ((PartyList) loader).getPartyTags();

                // The selected tag is the one whose id equals the request's ptnId, or index 0 when
                // ptnId is empty or has no match. E.g. a ptnId equal to items[2]'s id selects
                // index 2.
                if (items != null && items.size() > 0) {
                    int index = 0;
                    String ptnId = ((PartyListRequest) originalData).getPtnId();
                    if (StringUtil.isNotEmpty(ptnId)) {
                        for (int i = 0; i < items.size(); i++) {
                            TagItem item = items.get(i);
                            if (ptnId.equals(item.getTagId())) {
                                index = i;
                                break;
                            }
                        }
                    }

                    items.get(index).setSelected(true);
                }

            } else {
                loader.appendFrom(list);
            }
            // The list is rebuilt from scratch on every page: the header goes at index 0, then all
            // loaded items, and the whole adapter is notified.
            ArrayList dataList = new ArrayList();
            TypedValue2 headerItem = new TypedValue2();
            headerItem.setValue(items);
            headerItem.setType(28);
            dataList.add(headerItem);
            filterHelper.bind(items, -1);
            dataList.addAll(loader.getItems());
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
            // loader differs from list only after a later page was appended.
            if (loader != list) {
                recyclerView.scrollBy(0, 20);
            }

            if (refreshLayout != null) {
                refreshLayout.setRefreshMoreEnable(!loader.canLoadMore());
            }
        }
    }

}
