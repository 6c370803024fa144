package com.lorvara.spotter.commonview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A colour fading from one alpha to another, top to bottom (VERTICAL) or left to right, over the
 * given share of the bounds; the rest, before the fade, stays clear.
 */
public class GradientMaskDrawable extends Drawable {
	public enum Orientation { VERTICAL, HORIZONTAL }

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Orientation orientation = Orientation.VERTICAL;
	int startAlpha, endAlpha, color;
	double extent = 1.0;

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		invalidateSelf();
	}

	/**
	 * @param color RGB of the mask; @param extent share of the bounds, at the end, that the fade covers
	 */
	public void setGradient(int startAlpha, int endAlpha, int color, double extent) {
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		this.color = color & 0xffffff;
		this.extent = extent;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		boolean vertical = orientation == Orientation.VERTICAL;
		float length = vertical ? b.height() : b.width();
		float start = (float) (length * (1 - extent));
		int from = (startAlpha << 24) | color, to = (endAlpha << 24) | color;
		paint.setShader(vertical
				? new LinearGradient(0, b.top + start, 0, b.bottom, from, to, Shader.TileMode.CLAMP)
				: new LinearGradient(b.left + start, 0, b.right, 0, from, to, Shader.TileMode.CLAMP));
		canvas.drawRect(b.left + (vertical ? 0 : Math.max(start, 0)), b.top + (vertical ? Math.max(start, 0) : 0), b.right, b.bottom, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
