package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring split into two arcs by their ratios, clockwise from the top, each in its own colour.
 */
public class RingRatioView extends View {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF oval = new RectF();
	int firstColor = 0xff6ed8d6, secondColor = 0xffff84a1;
	float firstRatio = 0.5f, secondRatio = 0.5f;

	public RingRatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setColors(int first, int second) {
		firstColor = first;
		secondColor = second;
	}

	public void setRatios(float first, float second) {
		firstRatio = first;
		secondRatio = second;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke / 2, stroke / 2, Math.min(getWidth(), getHeight()) - stroke / 2, Math.min(getWidth(), getHeight()) - stroke / 2);
		float total = firstRatio + secondRatio > 0 ? firstRatio + secondRatio : 1;
		float firstSweep = 360 * firstRatio / total;
		paint.setColor(firstColor);
		canvas.drawArc(oval, -90, firstSweep, false, paint);
		paint.setColor(secondColor);
		canvas.drawArc(oval, -90 + firstSweep, 360 * secondRatio / total, false, paint);
	}
}
