/*
 * Draws six large additive sprites that start near x = -4.4 and fade in and out repeatedly during
 * their life. The base update moves them, then this override reverses their velocity whenever x is
 * outside -15.5 to -13 and bounces alpha between 0 and 0.22 while life is above 0.2; after that
 * alpha keeps falling until the base class recycles the particle.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

public class PolarLightRenderer extends ParticleRenderer2 {

	public PolarLightRenderer(Context context) {
		Logger.debug(TAG, "create polarlight");
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle_polar);
		setParticleCount(6);
		setEmitRate(100);
	}


	@Override
	protected void initPosition(Particle p, int index) {
		p.z = -3.5f + randomSigned(0.5f);
		p.x = -4.4f + randomSigned(0.4f);
		p.y = -2.1f + randomSigned(2.0f);
		// Angle between -47 and -45, kept since setMotion sets angularVelocity to 0.
		p.angle = -45f - randomFloat(2f);
	}


	@Override
	protected void setMotion(Particle p) {
		p.vx = randomSigned(5.5f);
		p.vy = randomSigned(2.5f);
		p.angularVelocity = 0;
	}


	@Override
	protected void setLifeAndAlpha(Particle p) {
		p.life = 0.8f + randomFloat(0.2f);
		// Life 0.8 to 1 with decay 0.001 to 0.0013 lasts roughly 615 to 1000 steps.
		p.lifeDecay = 0.001f + randomFloat(0.0003f);
	}


	@Override
	protected void setRotation(Particle p) {
		p.alpha = 0;
		p.alphaSpeed = 0.0018f;
	}


	@Override
	protected void setAppearance(Particle p, int index) {
		p.bitmap = bitmap;
		p.size = 6.0f;
	}


	@Override
	public void updateParticle(Particle p, int index, int offset) {
		super.updateParticle(p, index, offset);

		if ((p.x > -13) || (p.x < -15.5)) {
			p.vx = -p.vx;
			p.vy = -p.vy;
		}

		// Rising at 0.0018 per step, alpha passes 0.22 after 123 steps and turns down; below 0 it
		// turns up again only while life exceeds 0.2.
		if ((p.alpha > 0.22f) && (p.alphaSpeed > 0)) {
			p.alphaSpeed = -p.alphaSpeed;
		} else if ((p.alpha < 0) && (p.alphaSpeed < 0) && (p.life > 0.2f)){
			p.alphaSpeed = -p.alphaSpeed;
		}
	}

}
