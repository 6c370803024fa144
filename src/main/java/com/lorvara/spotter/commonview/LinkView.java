/*
 * Draws one node of a vertical link: either a plain vertical line through the centre, or a ring at
 * the centre with optional line segments above and below it. The setters only store flags or
 * change the line colour and do not invalidate, so they must be called before the view draws, or
 * followed by an invalidate. onDraw reads all flags on each pass, so the result always reflects
 * the latest settings.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LinkView extends View {

    boolean noBottomLine;

    boolean noTopLine, straight, circleCyan;

    /**
     * Its colour is reset on every onDraw from circleCyan, so the constructor's white only holds
     * until the first draw.
     */
    Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * White fill, drawn as the inner dot only when circleCyan is set.
     */
    Paint dotPaint;

    private Paint linePaint;

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xffffffff);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xffffffff);

        linePaint = new Paint();
        linePaint.setColor(0xffffffff);
        linePaint.setStrokeWidth(2);
    }

    public void setNoBottomLine(boolean noBottomLine) {
        this.noBottomLine = noBottomLine;
    }

    public void setNoTopLine(boolean noTopLine) {
        this.noTopLine = noTopLine;
    }

    public void setStraight(boolean straight) {
        this.straight = straight;
    }

    public void setCircleCyan(boolean circleCyan) {
        this.circleCyan = circleCyan;
    }

    public void setLineCyan(boolean cyan) {
        if (cyan)
            linePaint.setColor(0xff50e3c2);
        else
            linePaint.setColor(0xffffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (straight) {
            // Straight mode draws one full-height centre line and ignores noTopLine, noBottomLine
            // and circleCyan.
            canvas.drawLine(w / 2, 0, w / 2, h, linePaint);
        } else {
            if (circleCyan) {
                ringPaint.setColor(0xff50e3c2);
            } else {
                ringPaint.setColor(0xffffffff);
            }
            // For w=30: stroke 5 and radius 10, so the ring spans radius 7.5 to 12.5 around (15,
            // h/2); the optional inner dot has radius 7.
            ringPaint.setStrokeWidth(w / 6);
            canvas.drawCircle(w / 2, h / 2, w / 3, ringPaint);
            if (circleCyan) {
                canvas.drawCircle(w / 2, h / 2, w / 4, dotPaint);
            }
            if (!noTopLine) {
                // For w=30, h=60, the top segment ends at y=17 and the bottom one starts at y=43,
                // so both stop inside the half-width box around the centre.
                canvas.drawLine(w / 2, 0, w / 2, h / 2 - w / 2 + 2, linePaint);
            }
            if (!noBottomLine) {
                canvas.drawLine(w / 2, h / 2 + w / 2 - 2, w / 2, h, linePaint);
            }
        }
    }
}
