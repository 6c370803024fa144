package com.lorvara.spotter.glrender;

import android.content.Context;

/**
 * Pink petals on the breeze, the wind's type 2.
 */
public class FlowerParticles extends WindParticles {

	public FlowerParticles(Context context) {
		super(context, 2);
	}
}
