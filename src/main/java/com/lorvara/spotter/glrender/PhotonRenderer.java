/*
 * Draws seven photon sprites placed along the line y = 8 - 0.65x at z = -20, each with its own
 * size, speed and fade rate chosen by index. Instead of the base physics, every update call moves
 * the shared tick one unit and slides all photons along the line, reversing once tick passes 600
 * or drops below 0. Life is pinned at 1 and never decreases, so no photon is ever recycled.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

public class PhotonRenderer extends ParticleRenderer2 {

	public PhotonRenderer(Context context) {
		Logger.debug(TAG, "create photon");
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle_photon);
		setParticleCount(7);
		setEmitRate(1);
	}


	@Override
	protected void initPosition(Particle p, int index) {
		p.z = -20;
		float tick = 0;
		if (index == 0) tick = 0;
		if (index == 1) tick = 0.1f;
		if (index == 2) tick = 0.3f;
		if (index == 3) tick = 0.33f;
		if (index == 4) tick = 0.58f;
		if (index == 5) tick = 0.83f;
		if (index == 6) tick = 1;

		// Index 2: tick 0.3 and size 1, so x = -10 + 4.8 - 0.5 = -5.7 and y = 11.705 minus half
		// the height.
		p.x = -10 + 16 * tick - p.size / 2;
		p.y = 8 - 0.65f * p.x - p.height/2;
	}


	@Override
	protected void initVelocity(Particle p, int index) {
		float k = 0;
		if (index == 0) k = 0.5f;
		if (index == 1) k = 0.6f;
		if (index == 2) k = 2.25f;
		if (index == 3) k = 2.0f;
		if (index == 4) k = 3.5f;
		if (index == 5) k = 5;
		if (index == 6) k = 6;

		// Index 0: 0.5 * 1.3 / 500 = 0.0013 per update; period must hold its value before
		// createProgram fills the pool.
		p.vx = k * 1.3f * 1.0f / period;
	}


	@Override
	protected void setLifeAndAlpha(Particle p) {
		p.life = 1f;
	}


	@Override
	protected void initSpin(Particle p, int index) {
		p.alpha = 0.08f + randomFloat(0.08f);

		float f = 1.0f;
		if (index == 0) f = 3.0f;
		if (index == 1) f = 3.6f;
		if (index == 2) f = 10.5f;
		if (index == 3) f = 12.0f;
		if (index == 4) f = 21.0f;
		if (index == 5) f = 30.0f;
		if (index == 6) f = 36.0f;

		// Index 0 fades by 0.1 / 180, about 0.00056 per update, and updateParticle keeps alpha at
		// or above 0.04.
		p.alphaSpeed = -0.1f / (60 * f);
	}


	@Override
	protected void setAppearance(Particle p, int index) {
		p.bitmap = bitmap;
		if (index == 0) p.size = 0.4f * 5.0f;
		if (index == 1) p.size = 0.30f * 5.0f;
		if (index == 2) p.size = 0.20f * 5.0f;
		if (index == 3) p.size = 0.2f * 5.0f;
		if (index == 4) p.size = 0.6f * 5.0f;
		if (index == 5) p.size = 0.5f * 5.0f;
		if (index == 6) p.size = 0.9f * 5.0f;
	}


	float tick = 0;
	float direction = 1;
	int period = 500;


	@Override
	public void updateParticle(Particle particle, int index, int offset) {
		// tick and direction are shared by all photons and advance once per particle, seven times
		// per frame; offset is ignored, so even the offset-0 calls in resetParticles move each
		// photon one step.
		tick += direction;
		if (tick > period * 1.2f)  direction = -1;
		if (tick < 0) direction = 1;

		particle.x += direction * particle.vx;
		// y is recomputed from x every step, keeping the photon on the line.
		particle.y = 8 - 0.65f * particle.x - particle.height/2;
		particle.alpha += direction * particle.alphaSpeed;
		if (particle.alpha < 0.04f) particle.alpha = 0.04f;
	}

}
