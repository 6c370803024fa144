/*
 * Shows a content view in a popup window with a full-screen backdrop window behind it, and a tap
 * on the backdrop closes both. Each show call builds a fresh popup through createPopup and a fresh
 * backdrop. It shows the backdrop first, so the popup sits above it, and drops any exception
 * raised while showing. The anchor field must be set before showing, because it supplies the
 * context and, by default, the popup's content.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvara.spotter.DeviceUtils;

/**
 * 带全屏遮罩的弹出窗口辅助类
 * */
public class PopupHelper {
    public View anchor;
    /**
     * Kept so that a listener set before any popup exists is still applied to each popup created
     * later.
     */
    PopupWindow.OnDismissListener dismissListener;
    PopupWindow popup;
    //遮罩
    PopupWindow backdrop;

    public void showAsDropDown(View v, int x, int y) {
        Context ctx = anchor.getContext();
        popup = createPopup();
        //遮罩全屏
        LinearLayout.LayoutParams dragLayoutParam = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(ctx), DeviceUtils.getScreenHeight(ctx));
        View dragView = new View(ctx);

        dragView.setLayoutParams(dragLayoutParam);

        // The backdrop window is not focusable and covers the screen, so taps outside the popup
        // reach its click listener.
        backdrop = new PopupWindow(dragView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        popup.setOnDismissListener(dismissListener);
        try {
            backdrop.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
            popup.showAsDropDown(v, x, y);
        } catch (Exception ex) {
        }
    }

    public void showAtLocation(View v, int gravity, int x, int y) {
        Context ctx = anchor.getContext();
        popup = createPopup();
        //遮罩全屏
        LinearLayout.LayoutParams dragLayoutParam = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(ctx), DeviceUtils.getScreenHeight(ctx));
        View dragView = new View(ctx);

        dragView.setLayoutParams(dragLayoutParam);

        backdrop = new PopupWindow(dragView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        popup.setOnDismissListener(dismissListener);
        try {
            backdrop.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
            popup.showAtLocation(v.getRootView(), gravity, x, y);
        } catch (Exception ex) {

        }
    }

    /**
     * Override to change the popup; the default wraps the anchor view in a non-focusable window
     * sized to its content.
     */
    protected PopupWindow createPopup() {
        return new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }


    /**
     * Closes the popup and then the backdrop, each only if it is showing, and ignores exceptions;
     * calling it when nothing is shown does nothing.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            try {
                popup.dismiss();
            } catch (Exception ex) {

            }
        }
        if (backdrop != null && backdrop.isShowing()) {
            try {
                backdrop.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        if (popup != null) {
            popup.setOnDismissListener(listener);
        }
    }

    /**
     * Stored for subclasses, which can report a chosen result through it.
     */
    protected ResultCallback callback;

    /**
     * 点击事件结果回馈接口
     */
    public interface ResultCallback {
        void onResult(View v, Object result);
    }

    /**
     * @param callback 设置点击事件结果回调接口
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
