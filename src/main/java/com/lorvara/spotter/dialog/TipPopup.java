/*
 * Shows a line of text inside a popup with a triangle arrow, whose width and text can be set and
 * whose arrow can sit on any side. The inflated view is stored in the inherited anchor field, and
 * every setter acts on views found in it, so they work right after construction.
 */
package com.lorvara.spotter.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.TriangleView;

/**
 * 带有箭头的文字提示Popup
 */
public class TipPopup extends PopupHelper {

    TextView textView;

    TriangleView arrowView;

    public TipPopup(Context context) {
        anchor = LayoutInflater.from(context).inflate(R.layout.popup_tip, null, false);
        textView = (TextView) anchor.findViewById(R.id.textview);
        arrowView = (TriangleView) anchor.findViewById(R.id.triangle);
    }

    public void setWidth(int width) {
        // The cast requires the text view's parent to be a FrameLayout; another parent type would
        // throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.width = width;
        textView.setLayoutParams(layoutParams);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setArrowPosition(int orientation, int align, int margin) {
        // orientation 0 to 3 adds TOP, RIGHT, BOTTOM or LEFT; align both replaces the layout's
        // gravity and picks which margin gets margin. For example orientation 2 with Gravity.RIGHT
        // and 12 gives BOTTOM|RIGHT with rightMargin 12, while a combined align value sets no
        // margin at all.
        arrowView.setOrientation(orientation);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
        params.gravity = align;
        switch (orientation) {
            case 0:
                params.gravity |= Gravity.TOP;
                break;
            case 1:
                params.gravity |= Gravity.RIGHT;
                break;
            case 2:
                params.gravity |= Gravity.BOTTOM;
                break;
            case 3:
                params.gravity |= Gravity.LEFT;
                break;
        }

        switch (align) {
            case Gravity.LEFT:
                params.leftMargin = margin;
                break;
            case Gravity.RIGHT:
                params.rightMargin = margin;
                break;
            case Gravity.TOP:
                params.topMargin = margin;
                break;
            case Gravity.BOTTOM:
                params.bottomMargin = margin;
                break;
            default:
                break;
        }
        arrowView.setLayoutParams(params);
    }
}
