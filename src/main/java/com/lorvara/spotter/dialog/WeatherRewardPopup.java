package com.lorvara.spotter.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.MeCountHolder;
import com.lorvara.spotter.commonview.PopupHelper;

/**
 * Each show plays the reward animation after 300 ms and closes itself after 4000 ms.
 */
public class WeatherRewardPopup extends PopupHelper {

    MeCountHolder rewardHolder;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public WeatherRewardPopup(Context context) {
        anchor = LayoutInflater.from(context).inflate(R.layout.ctrl_weatherreward, null, false);
        rewardHolder = new MeCountHolder(anchor);
    }

    @Override
    protected PopupWindow createPopup() {
        return new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        super.showAsDropDown(anchor, xOffset, yOffset);

        // this.anchor is the popup's own content view, not the anchor parameter it shadows. A
        // dismiss left over from an earlier show is removed before a new one is posted.
        this.anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardHolder.playAnimation();
            }
        }, 300);

        // hide after 4 seconds
        this.anchor.removeCallbacks(dismissRunnable);
        this.anchor.postDelayed(dismissRunnable, 4000);
    }

    public void bindReward(Object item, int position) {
        rewardHolder.bind(item, position);
    }
}
