package com.lorvara.spotter.commonview;

import android.content.res.ColorStateList;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle with a blurred shadow under it, an optional border, and a fill that may
 * follow the view's state (pressed). The shadow is drawn inside the bounds, so they are inset by
 * the shadow's blur and offset.
 */
public class ShadowDrawable extends Drawable {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF rect = new RectF();
	float radius;
	ColorStateList fill = ColorStateList.valueOf(0xffffffff);
	ColorStateList pressedFill;
	ColorStateList border;
	float borderWidth;
	int shadowColor;
	float shadowDx, shadowDy, shadowBlur;
	BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.NORMAL;
	int alpha = 255;

	public void setRadius(float radius) {
		this.radius = radius;
		invalidateSelf();
	}

	public void setCornerRadius(float radius) {
		setRadius(radius);
	}

	public void setColor(int color) {
		setFillColor(ColorStateList.valueOf(color));
	}

	public void setSolidColor(int color) {
		setColor(color);
	}

	public void setFillColor(ColorStateList fill) {
		this.fill = fill;
		invalidateSelf();
	}

	public void setPressedFillColor(ColorStateList pressedFill) {
		this.pressedFill = pressedFill;
		invalidateSelf();
	}

	public void setBorderColor(ColorStateList border) {
		this.border = border;
		invalidateSelf();
	}

	public void setBorderWidth(float width) {
		borderWidth = width;
		invalidateSelf();
	}

	public void setShadow(int color, float dx, float dy, float blur, BlurMaskFilter.Blur style) {
		shadowColor = color;
		shadowDx = dx;
		shadowDy = dy;
		shadowBlur = blur;
		blurStyle = style;
		invalidateSelf();
	}

	public void setShadowColor(int color) {
		shadowColor = color;
		invalidateSelf();
	}

	boolean isPressed() {
		for (int state : getState()) {
			if (state == android.R.attr.state_pressed) return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		rect.set(b.left + shadowBlur + Math.max(0, -shadowDx), b.top + shadowBlur + Math.max(0, -shadowDy),
				b.right - shadowBlur - Math.max(0, shadowDx), b.bottom - shadowBlur - Math.max(0, shadowDy));
		paint.setStyle(Paint.Style.FILL);
		if (shadowBlur > 0) {
			paint.setColor(applyAlpha(shadowColor != 0 ? shadowColor : 0x40000000));
			paint.setMaskFilter(new BlurMaskFilter(shadowBlur, blurStyle));
			canvas.save();
			canvas.translate(shadowDx, shadowDy);
			canvas.drawRoundRect(rect, radius, radius, paint);
			canvas.restore();
			paint.setMaskFilter(null);
		}
		ColorStateList colors = isPressed() && pressedFill != null ? pressedFill : fill;
		paint.setColor(applyAlpha(colors.getColorForState(getState(), colors.getDefaultColor())));
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (border != null && borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(applyAlpha(border.getColorForState(getState(), border.getDefaultColor())));
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	private int applyAlpha(int color) {
		return (color & 0x00ffffff) | (((color >>> 24) * alpha / 255) << 24);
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
