/*
 * Draws a circle, filled or outlined in bgColor, with one line of text centred inside it;
 * onBoundsChange stores the bounds size and radius that draw relies on.
 */
package com.lorvara.spotter.commonview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 带文字的圆
 */

public class TextCircleDrawable extends Drawable {

    private int centerY;
    private int centerX;
    int radius;
    String text;
    private Paint textPaint;

    public TextCircleDrawable(String s, int color, int size, int bgColor) {
        this(s, color, size, bgColor, false);
    }

    public TextCircleDrawable(String s, int color, int size, int bgColor, boolean bgStroke) {
        super();

        textSize = size;
        text = s;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(size);

        if (bgStroke) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(3);
            circlePaint.setColor(bgColor);
        } else {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(bgColor);
        }
    }

    int alpha;

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // centerX and centerY hold the full width and height, and draw halves them to find the
        // middle.
        centerX = bounds.width();
        centerY = bounds.height();

        radius = centerX < centerY ? centerX / 2 : centerY / 2;

    }

    int textSize;
    Paint circlePaint;

    @Override
    public void draw(Canvas canvas) {

        // Shrinking the radius by 2 px keeps the 3-px outline, which reaches 1.5 px beyond its
        // path, inside the bounds.
        canvas.drawCircle(centerX / 2, centerY / 2, radius - 2, circlePaint);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // top is negative and bottom positive, so this centres the glyph box vertically: height
        // 60, top -28 and bottom 7 give a baseline of (60 - 7 + 28) / 2 = 40.
        int baseline = (centerY - fm.bottom - fm.top) / 2; //文字基线: 底-顶
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, centerX / 2, baseline, textPaint);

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
        return alpha;
    }
}
