/*
 * Draws a translucent dark pie slice that grows clockwise from twelve o'clock while a
 * ValueAnimator runs sweep from 0 to 360 degrees. The view starts hidden and hides itself when the
 * sweep completes; this class itself never shows it again. Disabling the view cancels the
 * animation and draws a full disc crossed by a white diagonal line.
 */
package com.lorvara.spotter.commonview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lorvara.util.CoordTransform;

public class SpinnerView extends View {

    Paint fillPaint;
    Paint strokePaint;
    RectF arcBounds;
    float sweep;

    ValueAnimator animator;

    public SpinnerView(Context context) {
        super(context);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(CoordTransform.dpToPx(3, context));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        animator = ValueAnimator.ofFloat(0, 360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                if (sweep >= 360)
                    setVisibility(View.GONE);
                else
                    invalidate();
            }
        });

        arcBounds = new RectF();

        setVisibility(View.GONE);
    }

    public void addAnimatorListener(Animator.AnimatorListener l) {
        if (l != null) {
            animator.addListener(l);
        }
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void startSpin(long playtime) {
        animator.setCurrentPlayTime(playtime);
        if (isEnabled()) {
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // The largest circle that fits is centred in the view: a 100 × 60 view gives r = 30 and
        // bounds from x = 20 to 80.
        float r = Math.min(w / 2f, h / 2f);

        fillPaint.setColor(0x40000000);

        arcBounds.left = w / 2f - r;
        arcBounds.top = h / 2f - r;
        arcBounds.right = w / 2f + r;
        arcBounds.bottom = h / 2f + r;
        canvas.drawArc(arcBounds, -90, sweep, true, fillPaint);

        if (!isEnabled()) {
            // r·cos 45° puts both ends on the circle, so r = 50 gives an offset of about 35.4 px
            // from the centre on each axis, running from lower left to upper right.
            float offset = (float) (r*Math.cos(Math.PI/4));
            canvas.drawLine((float)(w/2d-offset), (float)(h/2d+offset), (float)(w/2d+offset), (float)(h/2d-offset), strokePaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            animator.cancel();
            sweep = 360;
        }
        invalidate();
    }
}
