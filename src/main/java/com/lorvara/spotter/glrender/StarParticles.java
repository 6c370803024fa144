package com.lorvara.spotter.glrender;

import android.content.Context;

/**
 * Deep-sky stars, the twinkle's type 4.
 */
public class StarParticles extends TwinkleParticles {

	public StarParticles(Context context) {
		super(context, 4);
	}
}
