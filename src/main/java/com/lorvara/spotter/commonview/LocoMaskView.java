/*
 * White overlay whose transparent centre grows from a small dot to cover the whole view while its
 * animator runs; once the animator stops, it draws nothing.
 */
package com.lorvara.spotter.commonview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class LocoMaskView extends View {

	private Paint paint;

	// 亮度变化效果
	private ValueAnimator animator = null;

	public LocoMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The animated value falls from 1 to 0 over 800 ms; onDraw paints only while the animator
		// runs, and it is not started here.
		animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(800);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		animator.addListener(new MaskAnimatorListener(LocoMaskView.this));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			if (animator.isRunning()) {
				// The radius grows as the value falls. For a 200x400 view, half the larger side is
				// 200, so a value of 1 gives 5, 0.5 gives 105 and 0 gives 205.
				int radius = (int) (Math.max(getHeight(), getWidth()) / 2 + 5 - (Float) animator
						.getAnimatedValue() * (Math.max(getHeight(), getWidth()) / 2));
				// Transparent up to 99.99% of the radius, then white. CLAMP keeps white beyond the
				// radius, so only the circle shows what lies beneath.
				RadialGradient rg = new RadialGradient(getWidth() / 2,
						getHeight() / 2, radius, new int[] { Color.TRANSPARENT,
								Color.TRANSPARENT, 0xffffffff }, new float[] {
								0, 0.9999f, 1 }, Shader.TileMode.CLAMP);
				paint.setDither(true);
				paint.setShader(rg);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

				// Requests the next frame so the hole keeps growing until the animator stops.
				invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any drawing failure hides the mask instead of leaving it over the content.
			LocoMaskView.this.setVisibility(View.GONE);
		}
	}
}
