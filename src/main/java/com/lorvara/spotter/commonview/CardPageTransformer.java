package com.lorvara.spotter.commonview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Card gallery: the current page at full size, its neighbours shrunk and dimmed as they move off
 * centre.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {
	static final float MIN_SCALE = 0.85f;

	@Override
	public void transformPage(View page, float position) {
		float distance = Math.min(1f, Math.abs(position));
		float scale = 1f - (1f - MIN_SCALE) * distance;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(1f - 0.4f * distance);
	}
}
