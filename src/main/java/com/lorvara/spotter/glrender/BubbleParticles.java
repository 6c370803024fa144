package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;

/**
 * Bubbles of a rainstorm: they rise from below the view, swaying, and fade out.
 */
public class BubbleParticles extends ParticleRenderer2 {

	public BubbleParticles(Context context) {
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle_bubble);
		setParticleCount(20);
	}

	@Override
	protected void setStartPosition(Particle p) {
		p.x = randomSigned(12);
		p.y = -20 + randomSigned(4);
		p.z = -20 + randomSigned(4);
	}

	@Override
	protected void setMotion(Particle p) {
		p.vx = randomSigned(20);
		p.vy = 60 + randomFloat(40);
		p.ay = 0.2f;
	}

	@Override
	protected void setAppearance(Particle p, int index) {
		p.bitmap = bitmap;
		p.size = 0.6f + randomFloat(0.8f);
	}

	@Override
	public void onParticleUpdate(Particle p) {
		// sway: the sideways speed turns back once it passes 20
		if (Math.abs(p.vx) > 20) p.vx = -p.vx * 0.9f;
		p.vx += randomSigned(2);
	}
}
