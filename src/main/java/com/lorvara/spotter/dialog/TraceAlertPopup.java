package com.lorvara.spotter.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.PosteditorActivity;
import com.lorvara.util.CoordTransform;

/**
 * Show a small trace alert popup whose plus button opens the post editor.
 */
public class TraceAlertPopup {
    PopupWindow popupWindow;
    View addButton;
    View contentView;

    /**
     * popupWindow is assigned after inflateView. The plus button reads it only when clicked, so it
     * is set by then.
     */
    public TraceAlertPopup(Context context) {
        inflateView(context);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

    }

    void inflateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_tracealert, null, false);
        addButton = contentView.findViewById(R.id.iv_plus);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PosteditorActivity.class);
                v.getContext().startActivity(intent);
                // Opening the editor also closes the popup.
                popupWindow.dismiss();
            }
        });
    }

    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * This does not cancel a show that showAnchoredTo has already scheduled.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows the popup relative to the anchor after a short delay.
     * @param anchor the view the popup is dropped down from
     */
    public void showAnchoredTo(final View anchor) {
        // The anchor's measured height is read when this runs, 250 ms after the call, not at call
        // time.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // offset the popup by 90 dp from the anchor
                // if exception happened we will not show the popup
                int offsetX = DeviceUtils.getScreenWidth(contentView.getContext()) / 2 - CoordTransform.dpToPx(90, contentView.getContext());
                // Example: a 1080 px screen at density 3 with a 150 px anchor gives offsetX = 540
                // - 270 = 270 and offsetY = -75 - 270 = -345.
                int offsetY = -anchor.getMeasuredHeight() / 2 - CoordTransform.dpToPx(90, contentView.getContext());
                try {
                    popupWindow.showAsDropDown(anchor, offsetX, offsetY);
                } catch (Exception e) {
                }
            }
        }, 250);
    }
}
