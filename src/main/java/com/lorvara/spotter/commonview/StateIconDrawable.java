/*
 * Paints a filled circle sized to the smaller side of the bounds, optionally crossed by one or two
 * diagonals chosen by state. onBoundsChange caches the size and radius that draw uses, so bounds
 * must be set before drawing. Positions are measured from the origin, with the circle centred at
 * half the width and half the height.
 */
package com.lorvara.spotter.commonview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 带斜线图标的圆
 * state: 1、2 各画一条斜线, 3 两条都画, 其他值不画斜线
 */

public class StateIconDrawable extends Drawable {

    int state = 1;

    private int width;
    private int height;
    float radius;
    Paint fillPaint;
    private Paint strokePaint;

    int alpha;

    public StateIconDrawable(int primaryColor, int iconColor, int iconThickness) {
        super();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(primaryColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(iconThickness);
        strokePaint.setColor(iconColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        width = bounds.width();
        height = bounds.height();

        // For 40 × 60 bounds the radius is 20 and the circle is centred at 20, 30.
        radius = width < height ? width / 2f : height / 2f;

    }

    @Override
    public void draw(Canvas canvas) {

        canvas.drawCircle(width / 2f, height / 2f, radius, fillPaint);

        switch (state) {
            case 2:
            case 3:
                // Angles of -135° and 45° put each end about 0.707 × radius from the centre on
                // both axes, which is about 14.1 px for radius 20.
                canvas.drawLine(width / 2f + (float) (radius * Math.cos(-3 * Math.PI / 4)), height / 2f + (float) (radius * Math.sin(-3 * Math.PI / 4)),
                        width / 2f + (float) (radius * Math.cos(Math.PI / 4)), height / 2f + (float) (radius * Math.sin(Math.PI / 4)), strokePaint);//左上到右下的斜线
                break;
            default:
                break;
        }
        switch (state) {
            case 1:
            case 3:
                // Angles of 135° and -45° mirror the other line, with ends again 0.707 × radius
                // off the centre on each axis.
                canvas.drawLine(width / 2f + (float) (radius * Math.cos(3 * Math.PI / 4)), height / 2f + (float) (radius * Math.sin(3 * Math.PI / 4)),
                        width / 2f + (float) (radius * Math.cos(-Math.PI / 4)), height / 2f + (float) (radius * Math.sin(-Math.PI / 4)), strokePaint);//左下到右上的斜线
                break;
            default:
                break;
        }

    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
