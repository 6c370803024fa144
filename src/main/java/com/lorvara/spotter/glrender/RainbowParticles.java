/*
 * Shows one fixed rainbow sprite that never moves. Its alpha swings up and down, because
 * updateParticle reverses alphaSpeed at the bounds, so the rainbow pulses instead of fading away.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

/**
 * 彩虹
 * 
 * 
 */
public class RainbowParticles extends ParticleRenderer2 {
	public RainbowParticles(Context context){
        Logger.debug(TAG, "create rainbow");
        bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_rainbow);
        setParticleCount(1);
	}

    @Override
    protected void setStartPosition(Particle p) {
        // The position is fixed, and y is lowered by the particle's height so the sprite's top
        // edge sits at 20.
        p.x = -14;
        p.y = 20 - p.height;
        p.z = -20;
    }

    @Override
    protected void setMotion(Particle p) {
        p.vx = 0;
        p.vy = 0;
        p.ax = 0;
        p.ay = 0;
        p.drag = 0.0f;
    }
    
    @Override
    protected void setLifeAndAlpha(Particle p){
        // A lifeDecay of 0 keeps life at 1, so this single particle lasts as long as the renderer.
        p.life = 1.0f;
        p.lifeDecay = 0.0f;

        //loop
    }
    
    @Override
    protected void setRotation(Particle p){
        // This hook sets up the alpha fade instead of a rotation. Alpha starts fully opaque and
        // falls at first.
        p.alpha = 1.0f;
        p.alphaSpeed = -0.003f;
    }
    
    @Override
    public void updateParticle(Particle p, int index, int dt) {
    	super.updateParticle(p, index, dt);
    	// Flipping the sign only when alpha has passed a bound in the current direction keeps
    	// alpha moving between about 0.2 and 1. Without the direction check, it could flip again
    	// on the next update.
    	if (p.alpha > 1 && p.alphaSpeed > 0) {
    		p.alphaSpeed = -p.alphaSpeed;
    	}else if(p.alpha < 0.2f && p.alphaSpeed < 0) {
    		p.alphaSpeed = -p.alphaSpeed;
    	}
    }
    
    @Override
    protected void setAppearance(Particle p, int index) {
        p.bitmap = bitmap;
        p.size = 28;
    }
}
