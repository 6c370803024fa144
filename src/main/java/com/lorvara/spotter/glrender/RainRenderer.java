/*
 * Draws falling rain streaks whose count, start box, speed, gravity, life and size depend on a
 * type of 3, 4 or 5. Each hook switches on rainType; for any other value the count stays at the
 * base 100 and the hooks set nothing. Particles start high, fall diagonally under their y
 * acceleration and are recycled to a new start by the base class when their life runs out.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

public class RainRenderer extends ParticleRenderer2 {
	int rainType = 3;


	/**
	 * Specify rain type
	 * 3 = small rain
	 * 4 = rain
	 * 5 = heavy rain
	 * @param context
	 * @param type
	 */
	public RainRenderer(Context context, int type) {
		Logger.debug(TAG, "create rain, type="+type);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height, one sixteenth of the pixels.
		opts.inSampleSize = 4;
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle_rain, opts);
		this.rainType = type;
		switch (type) {
			case 3: setParticleCount(20); break;
			case 4: setParticleCount(50); break;
			case 5: setParticleCount(60); break;
		}
	}


	@Override
	protected void setStartPosition(Particle p) {
		switch (rainType) {
			case 3:
				// Type 3: x in [-25, 5), y in (20, 40], z a whole number from -30 to -21.
				p.x = -10 + randomSigned(15);
				p.y = 30 - randomSigned(10);
				p.z = randomInt(10) - 30;
				break;
			case 4:
				p.x = -10 + randomSigned(15);
				p.y = 30 - randomSigned(20);
				p.z = randomInt(12) - 30;
				break;
			case 5:
				p.x = -10 + randomSigned(15);
				p.y = 30 - randomSigned(20);
				p.z = randomInt(14) - 30;
				break;
		}
	}


	@Override
	protected void setMotion(Particle p) {
		switch (rainType) {
			case 3:
				// With base speed 0.5, vx 150 moves x by 0.075 per step and vy -300 moves y by
				// -0.15, while ay -4 makes vy 4 more negative every step.
				p.vx = 150 + randomInt(20);
				p.vy = -300 - randomInt(20);
				p.vz = 0.01f;
				p.ax = 0.0f;
				p.ay = -4f;
				p.az = 0;
				break;
			case 4:
				p.vx = 200 + randomInt(20);
				p.vy = -400 - randomInt(20);
				p.vz = 0.01f;
				p.ax = 0.1f;
				p.ay = -3f;
				p.az = 0;
				break;
			case 5:
				p.vx = 300 + randomInt(40);
				p.vy = -600 - randomInt(40);
				p.vz = 0.01f;
				p.ax = 0.0f;
				p.ay = -7f;
				p.az = 0;
				break;
		}
	}


	@Override
	protected void setLifeAndAlpha(Particle p) {
		switch (rainType) {
			case 3:
				// Life 0.8 to 1 with decay 0.004 to 0.005 gives about 160 to 250 steps before
				// recycling.
				p.life = 0.8f + randomFloat(0.2f);
				p.lifeDecay = 0.004f + randomFloat(0.001f);
				break;
			case 4:
				p.life = 0.8f + randomFloat(0.2f);
				p.lifeDecay = 0.004f + randomFloat(0.001f);
				break;
			case 5:
				p.life = 0.7f + randomFloat(0.3f);
				p.lifeDecay = 0.004f + randomFloat(0.002f);
				break;
		}
	}



	@Override
	protected void setRotation(Particle p) {
		// Only alpha is set here, 0.7 to 1; alphaSpeed is not assigned by this override.
		p.alpha = 0.7f + randomFloat(0.3f);
	}


	@Override
	protected void setAppearance(Particle p, int index) {
		p.bitmap = bitmap;
		switch (rainType) {
			case 3: p.size = 1.4f; break;
			case 4: p.size = 1.6f; break;
			case 5: p.size = 1.8f; break;
		}
	}

}
