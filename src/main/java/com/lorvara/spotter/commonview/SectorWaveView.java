package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sound wave of the shake search: sector rings spread upward from the bottom centre and fade,
 * for as long as the view shows.
 */
public class SectorWaveView extends View {
	static final long PERIOD = 2000;
	static final int WAVES = 3;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF oval = new RectF();

	public SectorWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight();
		float max = Math.max(getWidth() / 2f, getHeight());
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < WAVES; i++) {
			float phase = ((now + i * PERIOD / WAVES) % PERIOD) / (float) PERIOD;
			float r = phase * max;
			paint.setColor(0x00ffffff | ((int) (255 * (1 - phase)) << 24));
			oval.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(oval, 225, 90, false, paint);
		}
		if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
	}
}
