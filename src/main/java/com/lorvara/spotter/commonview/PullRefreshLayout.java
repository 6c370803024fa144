package com.lorvara.spotter.commonview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull down at the top of its content to refresh, pull up at the end of it to load more. The
 * listener is called once per pull; setRefreshing(false) ends a refresh or a load.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

	public interface RefreshListener extends com.lorvara.spotter.listener.RefreshListener {
		default void onLoadMore() {
		}

		/** Called when a running refresh or load ends. */
		default void onRefreshDone() {
		}
	}

	RefreshListener listener;
	boolean refreshMoreEnable = true;
	boolean loadingMore;
	float downY;
	final int touchSlop;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(final RefreshListener listener) {
		this.listener = listener;
		super.setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void setRefreshEnable(boolean enable) {
		setEnabled(enable);
	}

	public void setRefreshMoreEnable(boolean enable) {
		refreshMoreEnable = enable;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		boolean was = isRefreshing() || loadingMore;
		super.setRefreshing(refreshing);
		if (!refreshing) loadingMore = false;
		if (!refreshing && was && listener != null) listener.onRefreshDone();
	}

	/** The content: the last child, after the refresh circle. */
	View getContent() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				View content = getContent();
				if (downY - event.getY() > touchSlop && listener != null && refreshMoreEnable && !loadingMore
						&& !isRefreshing() && content != null && !content.canScrollVertically(1)) {
					loadingMore = true;
					listener.onLoadMore();
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}
}
