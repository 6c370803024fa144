package com.lorvara.spotter.commonview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the mask while its reveal runs and hides it when the reveal ends.
 */
public class MaskAnimatorListener extends AnimatorListenerAdapter {
	final View mask;

	public MaskAnimatorListener(View mask) {
		this.mask = mask;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		mask.setVisibility(View.VISIBLE);
		mask.invalidate();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		mask.setVisibility(View.GONE);
	}
}
