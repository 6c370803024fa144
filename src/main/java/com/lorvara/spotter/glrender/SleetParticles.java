package com.lorvara.spotter.glrender;

import android.content.Context;

/**
 * Sleet, snow of the given type (3 gives the large, faster flakes).
 */
public class SleetParticles extends SnowParticles {

	public SleetParticles(Context context, int type) {
		super(context, type);
	}
}
