package com.lorvara.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimationUtil {

	/** One even turn of the view per second; the caller sets repeats and starts it. */
	public static ObjectAnimator createSpinAnimator(View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
		animator.setDuration(1000);
		animator.setInterpolator(new LinearInterpolator());
		return animator;
	}
}
