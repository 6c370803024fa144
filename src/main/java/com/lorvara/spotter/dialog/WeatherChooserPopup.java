/*
 * Wraps a WeatherHolder in a wrap-content, non-focusable popup and forwards the click listener,
 * weather counts and item selection to it. The holder is locked for the length of each animation
 * it reports, from start until end or cancel.
 */
package com.lorvara.spotter.dialog;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.WeatherHolder;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.WeatherInfo;

public class WeatherChooserPopup extends PopupHelper {

    WeatherHolder chooser;

    public WeatherChooserPopup(Context context) {
        anchor = LayoutInflater.from(context).inflate(R.layout.ctrl_weatherchooser, null, false);
        chooser = new WeatherHolder(anchor);

        // Unlocking on cancel as well as on end keeps an interrupted animation from leaving the
        // holder locked; repeats leave the lock as it is.
        chooser.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                chooser.setLocked(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                chooser.setLocked(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                chooser.setLocked(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected PopupWindow createPopup() {
        return new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void setClickListener(BaseViewHolder.ClickListener listener) {
        chooser.setClickListener(listener);
    }

    public void setWeatherData(WeatherInfo weatherInfo) {
        // The whole WeatherInfo goes to setMyCounts and nothing of it is kept in this popup.
        chooser.setMyCounts(weatherInfo);
    }

    public void selectItem(Object item, int position) {
        // Selection is applied by rebinding the holder with the item and its position.
        chooser.bind(item, position);
    }
}
