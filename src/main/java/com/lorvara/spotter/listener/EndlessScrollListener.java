/*
 * RecyclerView scroll listener that records the first and last visible positions on each scroll,
 * tells a VisibleRangeListener when either changes, and calls the onLoadMore hook when scrolling
 * stops with the last item visible. onScrolled casts the layout manager to LinearLayoutManager, so
 * it must be one or a subclass.
 */
package com.lorvara.spotter.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView.LayoutManager layoutManager;
    private int lastVisiblePosition = 0;
    private int firstVisiblePosition = 0;
    protected int orientation;

    VisibleRangeListener listener;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager, VisibleRangeListener listener) {
        this.layoutManager = layoutManager;
        if (layoutManager instanceof LinearLayoutManager)
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        this.listener = listener;
    }

    /**
     * The layout manager is read here at construction, so the view must already have one.
     */
    public EndlessScrollListener(RecyclerView view, VisibleRangeListener listener) {

        this(view.getLayoutManager(), listener);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        int count = layoutManager.getItemCount();
        // With no attached children nothing loads. Otherwise, for 20 items count becomes 19, and
        // stopping with position 19 visible calls onLoadMore.
        if (layoutManager.getChildCount() > 0) {
            --count;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 最后一项可见且滚动停止时加载更多
                if (lastVisiblePosition >= count) {
                    onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int lastPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int firstPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (null != listener
                && (lastVisiblePosition != lastPos || firstVisiblePosition != firstPos)) {
            // A throwing listener is caught so the stored positions below are still updated.
            try {
                listener.onVisibleRangeChanged(firstPos, lastPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lastVisiblePosition = lastPos;
        firstVisiblePosition = firstPos;
    }

    public void onLoadMore() {
    }
}
