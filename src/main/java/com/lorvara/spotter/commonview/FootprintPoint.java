package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A place someone has been, drawn as a dot of its radius in its colour, with a ring so that a
 * transparent dot still shows on the map.
 */
public class FootprintPoint extends View {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final int color;
	final int radius;
	double[] location = new double[2];

	public FootprintPoint(Context context, int color, double radius) {
		super(context);
		this.color = color;
		this.radius = Math.max(1, (int) radius);
	}

	public void setLocation(double latitude, double longitude) {
		location = new double[] {latitude, longitude};
	}

	public double[] getLocation() {
		return location;
	}

	public int getRadius() {
		return radius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(radius * 2, radius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffff6a3d);
		canvas.drawCircle(radius, radius, radius - 1, paint);
	}
}
