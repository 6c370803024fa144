package com.lorvara.spotter.glrender;

import android.content.Context;

/**
 * Drifting roll clouds of a clear sky, the cloud emitter's type 1.
 */
public class CloudParticles extends CloudEmitter {

	public CloudParticles(Context context) {
		super(context, 1);
	}
}
