/*
 * Configures a ParticleRenderer2 emitter for one of three cloud styles, chosen by the type passed
 * to the constructor and kept in cloudType. The constructor decodes the bitmap and sets the
 * particle count. Each overridden hook then branches on cloudType to set a particle's start
 * position, motion, fade, rotation and size, and onParticleUpdate adds a swinging rotation for
 * type 1. For a type outside 1 to 3, no bitmap is decoded, no count is set, and the hooks assign
 * only the bitmap, alpha and fade rate.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

/**
 * drift cloud
 */
public class CloudEmitter extends ParticleRenderer2 {

    int cloudType;

    public  CloudEmitter(Context context, int type){
        Logger.debug(TAG, "create cloud, type="+type);
        cloudType=type;

            BitmapFactory.Options options = new BitmapFactory.Options();
            switch (cloudType) {
                case 1:
                    // A sample size of 4 decodes at a quarter of the width and height, a sixteenth
                    // of the pixels; types 2 and 3 decode the same drawable.
                    options.inSampleSize=4;
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle_cloud_roll, options);
                    setParticleCount(15);
                    break;
                case 2:
                    options.inSampleSize=4;
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle_cloud_white, options);
                    setParticleCount(30);
                    break;
                case 3:
                    options.inSampleSize=4;
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.particle_cloud_white, options);
                    setParticleCount(20);
                    break;
            }
    }


    @Override
    protected void setStartPosition(Particle particle) {
        switch (cloudType) {
            case 1:
                particle.x = randomSigned(0.6f) - particle.size / 2f;
                particle.y = randomSigned(0.9f) - particle.height / 2f;
                // Type 1 sits near z = -2 in a small patch, while types 2 and 3 start around x =
                // -25, z = -8 with a wider spread.
                particle.z = -2f - randomSigned(0.3f);

                particle.tint = randomSigned(30f);
                break;
            case 2:
            case 3:
                particle.x = -25f + randomSigned(15f);
                particle.y = -3f + randomSigned(12f);
                particle.z = -8f + randomSigned(4f);
                break;
        }
    }


    @Override
    protected void setMotion(Particle particle) {
        switch (cloudType) {
            case 1:
                particle.horizontalDrift = -randomInt(20);
                particle.speed = 10f + randomFloat(1f);
                particle.verticalDrift = 0.1f;
                break;
            case 2:
                // Types 2 and 3 differ in heading (around 70 versus around 160), acceleration (0.1
                // versus 0.2), spin and particle count (30 versus 20).
                particle.heading = (70 + randomInt(10));
                particle.horizontalDrift = 0;
                particle.speed = 3.0f + randomFloat(0.1f);
                particle.acceleration = 0.1f;
                particle.jitter = 0;
                particle.deceleration = 0.03f;
                break;
            case 3:
                particle.heading = (160 + randomInt(20));
                particle.horizontalDrift = 0;
                particle.speed = 3.0f + randomFloat(0.1f);
                particle.acceleration = 0.2f;
                particle.jitter = 0;
                particle.deceleration = 0.03f;
                break;
        }
    }


    @Override
    protected void setLifeAndAlpha(Particle particle) {
        switch (cloudType) {
            case 1:
            case 2:
            case 3:
        }
        // These lines sit outside the switch, so every type gets the same starting alpha and fade
        // rate.
        particle.alpha = 0.9f + randomFloat(0.1f);
        particle.fadeRate = 0.002f + randomFloat(0.001f);
    }


    @Override
    protected void setRotation(Particle particle) {
        switch (cloudType) {
            case 1:
                particle.angle = randomFloat(0.2f);
                particle.angularVelocity = 0.004f;
                break;
            case 2:
                particle.angle = randomFloat(0.1f);
                particle.angularVelocity = 0.001f;
                break;
            case 3:
                particle.angle = randomFloat(0.1f);
                particle.angularVelocity = 0.002f;
                break;
        }
    }


    @Override
    protected void setAppearance(Particle particle,int index) {
        particle.bitmap=bitmap;
        switch (cloudType){
            case 1:
                // Type 1 particles use size 10 and types 2 and 3 size 30, all sharing the one
                // bitmap decoded in the constructor.
                particle.size=10;
                break;
            case 2:
                particle.size=30;
                break;
            case 3:
                particle.size=30;
                break;
        }
    }


    @Override
    public void onParticleUpdate(Particle particle) {
        // The parent update runs first, so the checks below see the particle as that update left
        // it.
        super.onParticleUpdate(particle);

        // swing the roll cloud back and forth between its rotation bounds
        switch (cloudType){
            case 1:
                if(particle.angle>0.2f && particle.angularVelocity>0f){
                    particle.angularVelocity=-particle.angularVelocity;
                }
                else if(particle.angle<0f && particle.angularVelocity<0f && particle.alpha>0.1f){
                    particle.angularVelocity=-particle.angularVelocity;
                }
                break;
            case 2:
            case 3:
                break;
        }
    }
}
