/*
 * Shows a list in a plain ViewPager with an optional PagerCallback that hears page selections and
 * clicks and sets each page's auto-scroll delay. initViews must run before setItemType, because it
 * creates the adapter. bind attaches the adapter each time. With autoScrollEnabled, which starts
 * false, it jumps deep into the page range and, for two or more items, chains one-page advances
 * through the page listener; otherwise it shows page 0.
 */
package com.lorvara.spotter.assembly;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagerItemAdapter;
import com.lorvara.spotter.R;

import java.util.ArrayList;

public class ViewPagerHolder extends ImageBaseHolder {
    ViewPager pager;
    PagerItemAdapter adapter;
    LayoutInflater inflater;
    ArrayList<LayoutItem> items;

    int itemType;
    PagerCallback callback;

    Runnable autoScroll;
    boolean autoScrollEnabled = false;
    /**
     * Milliseconds before the next advance; replaced by the callback's value on each selection.
     */
    int autoScrollDelay = 6000;
    Handler handler = new Handler();

    public interface PagerCallback extends ClickListener{
        void onItemShown(Object item, int position);
        int getScrollDelay(Object item, int position);
    }

    public ViewPagerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        inflater = LayoutInflater.from(view.getContext());
        pager = (ViewPager) view.findViewById(R.id.viewpager);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int pixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(callback != null) {
                    callback.onItemShown(adapter.getItem(position), position);
                    // Set before the rescheduling below, so the newly selected page's own delay is
                    // the one that applies.
                    autoScrollDelay = callback.getScrollDelay(adapter.getItem(position), position);
                }
                if(autoScrollEnabled) {
                    scheduleAutoScroll();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageListener);

        adapter = new PagerItemAdapter();
        adapter.setClickListener(new ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                if(clickListener != null) {
                    // Clicks reach both the inherited clickListener and the callback, in that
                    // order.
                    clickListener.onItemClicked(view, item, position);
                }

                if(callback != null) {
                    callback.onItemClicked(view, item, position);
                }
            }
        });
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
        adapter.setLayoutOverride(itemType);
    }

    public void setClickListener(PagerCallback pagerCallback) {
        callback = pagerCallback;
    }

    @Override
    public void bind(Object object, int position) {
        items = (ArrayList<LayoutItem>) object;
        adapter.setItems(items);
        pager.setAdapter(adapter);
        if(autoScrollEnabled) {
            // start deep inside the looping range so the pager can scroll either way
            pager.setCurrentItem(items.size() * 100000);
            // A single item gets no runnable, so nothing advances.
            if (items.size() > 1) {
                autoScroll = new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                };

                scheduleAutoScroll();
            }
        } else if(items.size() > 0) {
            // Without auto-scroll the pager goes back to the first page; an empty list leaves the
            // position alone.
            pager.setCurrentItem(0);
        }
    }

    void scheduleAutoScroll() {
        if (handler != null && autoScroll != null) {
            // Removing the runnable first keeps one pending advance, so each selection restarts
            // the delay.
            handler.removeCallbacks(autoScroll);
            handler.postDelayed(autoScroll, autoScrollDelay);
        }
    }

    @Override
    public void recycle() {
        pager.setAdapter(null);
        // Nulling the runnable makes scheduleAutoScroll do nothing until bind creates a new one;
        // the handler is kept for later use.
        handler.removeCallbacks(autoScroll);
        autoScroll = null;
    }
}
