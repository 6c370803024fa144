/*
 * Builds a popup from one of three layouts chosen by the number of options asked for, and exposes
 * chainable setters that forward each option's text and click listener to a ThreeOptionHolder
 * built on the inflated view. The inflated view is stored in the inherited anchor field. Only the
 * three-option layout has an arrow, which setArrowPosition places by combining the arrow's
 * orientation with an alignment gravity and a margin.
 */
package com.lorvara.spotter.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ThreeOptionHolder;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.TriangleView;

/**
 * popup contains 1-3 options
 */
public class OperationPopup extends PopupHelper {

    ThreeOptionHolder optionsHolder;
    TriangleView arrowView;

    public OperationPopup(Context context, int optionCount) {
        // Any count other than 2 or 3, including 0 or 1, falls to the single-option layout. The
        // same holder type is used for every layout, so setting an option the chosen layout lacks
        // depends on how ThreeOptionHolder handles the absent view.
        switch (optionCount) {
            case 2:
                anchor = LayoutInflater.from(context).inflate(R.layout.popup_2ops, null, false);
                optionsHolder = new ThreeOptionHolder(anchor);
                break;
            case 3:
                anchor = LayoutInflater.from(context).inflate(R.layout.popup_3ops, null, false);
                // Only this layout is searched for an arrow; for the other two arrowView stays
                // null and setArrowPosition does nothing.
                arrowView = (TriangleView) anchor.findViewById(R.id.triangle);
                optionsHolder = new ThreeOptionHolder(anchor);
                break;
            default:
                anchor = LayoutInflater.from(context).inflate(R.layout.popup_op, null, false);
                optionsHolder = new ThreeOptionHolder(anchor);
        }
    }

    public OperationPopup setOption1Text(String opText) {
        optionsHolder.setOp1Text(opText);
        return this;
    }

    public OperationPopup setOption2Text(String opText) {
        optionsHolder.setOp2Text(opText);
        return this;
    }

    public OperationPopup setOption3Text(String opText) {
        optionsHolder.setOp3Text(opText);
        return this;
    }

    public OperationPopup setOption1Listener(View.OnClickListener listener) {
        optionsHolder.setOp1Listener(listener);
        return this;
    }

    public OperationPopup setOption2Listener(View.OnClickListener listener) {
        optionsHolder.setOp2Listener(listener);
        return this;
    }

    public OperationPopup setOption3Listener(View.OnClickListener listener) {
        optionsHolder.setOp3Listener(listener);
        return this;
    }

    /**
     * orientation picks the arrow's side: 0 top, 1 right, 2 bottom, 3 left; any other value adds
     * no side gravity. align is a Gravity constant used both as the base gravity and to choose
     * which margin receives margin.
     */
    public void setArrowPosition(int orientation, int align, int margin) {
        if (arrowView != null) {
            arrowView.setOrientation(orientation);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
            // The align value replaces whatever gravity the layout gave, then the side bit is
            // OR-ed in; for example orientation 0 with Gravity.LEFT and margin 8 yields TOP|LEFT
            // with leftMargin 8.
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

            // Only a single Gravity constant matches a case here; a combined value such as
            // LEFT|CENTER_VERTICAL sets no margin.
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
                // Centring takes no margin, so the margin argument is ignored for this alignment.
                case Gravity.CENTER_HORIZONTAL:
                    params.gravity |= Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    break;
            }
            arrowView.setLayoutParams(params);
        }
    }
}
