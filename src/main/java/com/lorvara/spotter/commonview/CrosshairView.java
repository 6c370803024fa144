/*
 * Draws a full-width horizontal line and a full-height vertical line that cross at a point given
 * as fractions of the view's size, and never consumes touches, so they reach whatever lies
 * beneath.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.lorvara.util.CoordTransform;

public class CrosshairView extends View {

    double fractionX, fractionY;

    Paint linePaint;

    public CrosshairView(Context context) {
        super(context);
        linePaint = new Paint();
        linePaint.setStrokeWidth(CoordTransform.dpToPx(1, context));
    }

    public void setColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /**
     * Fractions map linearly onto the current size, so 0.25 on a 400-px-wide view puts the
     * vertical line at x = 100; values outside 0..1 land off the view.
     */
    public void setFraction(double x, double y) {
        fractionX = x;
        fractionY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        canvas.drawLine(0, (float) fractionY * h, w, (float) fractionY * h, linePaint);
        canvas.drawLine((float) w * (float) fractionX, 0, (float) w * (float) fractionX, h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
