/*
 * Optionally lets this scroll view take vertical scroll before its nested child does, and reports
 * how much it took through consumed[1]. With the flag off, onNestedPreScroll consumes nothing and
 * skips the parent implementation.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class LocoNestedScrollView extends NestedScrollView {

    boolean needPreScroll;

    public LocoNestedScrollView(Context context) {
        super(context);
    }

    public LocoNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedPreScroll(boolean preScroll) {
        needPreScroll = preScroll;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // For scrollY=100, a 120 limit and dy=50, NestedScrollView clamps the scroll to 120, so
        // consumed[1]=20 and 30 is left for the child.
        if (needPreScroll) {
            int oldScrollY = getScrollY();
            scrollBy(0, dy);
            int myConsumed = getScrollY() - oldScrollY;
            consumed[1] = myConsumed;
        }
    }
}
