/*
 * Shows one recommendation at a time from a list and flips to the next one every 5000 ms. Three
 * child holders for spots, web links and missions are inflated once and added to the same
 * container, and only one is visible at a time. The item's getOrder value picks which one is
 * shown. The rotation runs on a Handler. bind restarts it and clearListeners stops it.
 */
package com.lorvara.spotter.assembly;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.R;
import com.lorvara.util.FlipInterpolator;
import com.lorvara.util.FlipInterpolator.FlipListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendCarouselHolder extends ImageBaseHolder {

    List<LayoutItem> items;
    int currentIndex;
    final int rotateIntervalMs = 5000;
    ViewGroup contentContainer;
    RecommendSpotHolder spotHolder;
    LinkItemViewHolder webHolder;
    MissionHolder missionHolder;
    /**
     * The Handler uses the Looper of the thread that builds this holder.
     */
    Handler handler = new Handler();

    Runnable rotateTask;

    public RecommendCarouselHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        contentContainer = (ViewGroup) rootView.findViewById(R.id.layout_contents);

        // Inflating with a null parent drops the layout params from the XML, so addView later
        // applies the container's defaults.
        spotHolder = new RecommendSpotHolder(LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_recommendspot, null, false));
        webHolder = new LinkItemViewHolder(LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_recommendweb, null, false));
        missionHolder = new MissionHolder(LayoutInflater.from(rootView.getContext()).inflate(R.layout.item_recommendmission, null, false));
        spotHolder.setVisibility(View.GONE);
        webHolder.setVisibility(View.GONE);
        missionHolder.setVisibility(View.GONE);

        contentContainer.addView(missionHolder.itemView);
        contentContainer.addView(webHolder.itemView);
        contentContainer.addView(spotHolder.itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(Object data, int pos) {
        items = (ArrayList<LayoutItem>) data;
        if (items != null && items.size() > 0) {
            // The first item is shown immediately, and the rotation counter starts again from 0.
            showItem(items.get(0), 0);
            currentIndex = 0;
            // Clearing the old task before making a new one keeps a rebind from leaving two
            // rotations running.
            handler.removeCallbacks(rotateTask);
            // With one item there is nothing to rotate, so no task is scheduled.
            if (items.size() > 1) {
                rotateTask = new Runnable() {
                    @Override
                    public void run() {
                        // The counter keeps growing and is reduced only when the item is shown.
                        // With 3 items, the fourth tick shows index 4 % 3 = 1.
                        currentIndex ++;
                        FlipInterpolator flipInterpolator = new FlipInterpolator();
                        flipInterpolator.setDuration(1600);
                        flipInterpolator.setListener(new FlipListener() {
                            @Override
                            public void onFlip() {
                                // Items are checked again because bind may have replaced them
                                // while the animation was running.
                                if (items != null && items.size() > 0) {
                                    int index = currentIndex % items.size();
                                    // The item changes when FlipInterpolator calls onFlip, not at
                                    // the moment the tick fires.
                                    showItem(items.get(index), index);
                                }
                            }
                        });
                        contentContainer.startAnimation(flipInterpolator);
                        // Each tick schedules the next one, so the 1600 ms flip plays within each
                        // 5000 ms interval.
                        scheduleRotation();
                    }
                };

                scheduleRotation();
            }
        }
    }

    void scheduleRotation() {
        handler.postDelayed(rotateTask, rotateIntervalMs);
    }

    void showItem(LayoutItem item, int index) {
        // Order 10 items go to RecommendSpotHolder, which casts them to SpotLocation2. Other order
        // values leave the current view unchanged.
        switch (item.getOrder()) {
            case 10:
                spotHolder.bind(item, index);
                webHolder.setVisibility(View.GONE);
                missionHolder.setVisibility(View.GONE);
                spotHolder.setVisibility(View.VISIBLE);
                break;
            case 100:
                webHolder.bind(item, index);
                spotHolder.setVisibility(View.GONE);
                missionHolder.setVisibility(View.GONE);
                webHolder.setVisibility(View.VISIBLE);
                break;
            case 200:
                missionHolder.bind(item, index);
                spotHolder.setVisibility(View.GONE);
                webHolder.setVisibility(View.GONE);
                missionHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        // Stops the pending rotation so the task no longer fires after the holder's listeners are
        // cleared.
        handler.removeCallbacks(rotateTask);
    }
}
