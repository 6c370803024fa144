package com.lorvara.photoselector.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads a view animation from its resource and plays it on a view.
 */
public class AnimationBuilder {

	private final Context context;
	private final int animRes;
	private Animation animation;

	public AnimationBuilder(Context context, int animRes) {
		this.context = context;
		this.animRes = animRes;
	}

	public AnimationBuilder build() {
		animation = AnimationUtils.loadAnimation(context, animRes);
		return this;
	}

	public void start(View view) {
		view.startAnimation(animation);
	}

	public void playOn(View view) {
		start(view);
	}
}
