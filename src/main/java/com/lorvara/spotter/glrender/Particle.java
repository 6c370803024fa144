package com.lorvara.spotter.glrender;

import android.graphics.Bitmap;

/**
 * State of one particle. ParticleRenderer2 moves it by velocity (vx..vz) and acceleration
 * (ax..az) per frame; ParticleRenderer by velocity, radial/tangential acceleration and gravity
 * per second.
 */
public class Particle {
	// ParticleRenderer2: alive, quad size and height, angle in degrees, life and alpha steps
	public boolean alive;
	public Bitmap bitmap;
	public float x, y, z;
	public float vx, vy, vz;
	public float ax, ay, az;
	public float size, height;
	public float angle, angularVelocity;
	public float life, lifeDecay;
	public float red = 1, green = 1, blue = 1, alpha = 1, alphaSpeed;
	public float spin, drag, tint, fadeRate;
	// cloud motion settings of CloudEmitter
	public float heading, speed, acceleration, deceleration, jitter, horizontalDrift, verticalDrift;

	// ParticleRenderer: active, rotation, per-second colour/size deltas, forces
	public boolean active;
	public float rotation, drawSize, sizeDelta;
	public float redDelta, greenDelta, blueDelta, alphaDelta;
	public float gravityX, gravityY, radialAccel, tangentialAccel;
}
