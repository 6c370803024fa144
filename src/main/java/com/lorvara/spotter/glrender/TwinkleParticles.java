/*
 * Draws twinkling points from one bitmap. The type sets the particle count (35 for type 2, 50 for
 * the rest), the start region and the drift speed. Every particle starts transparent with alpha
 * rising by 0.02, and life decays at a fixed 0.0055, so a life of 1.0 needs 1/0.0055, about 182,
 * decrements to reach 0. ParticleFactory builds types 2 and 5.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

/**
 * 闪烁的粒子
 * 1、闪烁的小草
 * 2、闪烁的小星星
 * 3、魔法粒子
 * 4、闪亮的星星
 * 5、闪烁的绿色小草，速度较快
 * 
 */
public class TwinkleParticles extends ParticleRenderer2 {
    
    /**
     * Read by the init hooks, which switch on it for each particle.
     */
    int type = 2;
    
	public TwinkleParticles(Context context, int type) {
	    Logger.debug(TAG, "create twinkle, type=" + type);
		this.type = type;
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_twinkle);
		
		switch (this.type) {
		case 2: //闪烁的小星星, 白色
			setParticleCount(35);
			break;
		default:
			setParticleCount(50);
			break;
		}
	}

	 @Override
    protected void setStartPosition(Particle p) {
        // Type 1 falls through to default, so its position is left at the base class values.
        switch (type) {
        case 2: //闪烁的小星星, 白色
        	p.x = randomSigned(20);
        	p.y = randomSigned(20);
            p.z = -20 + randomSigned(2);
			break;
        case 3:
        	p.x = randomSigned(20);
        	// y follows x, so type 3 particles fill a diagonal band through (0, 10).
        	p.y = 10 + p.x + randomSigned(5);
            p.z = -20 + randomSigned(6);
			break;
		case 4: //深空的星星
			p.x = randomSigned(20);
			p.y = randomSigned(10);
			p.z = -20 + randomSigned(2);
		    break;
		case 5:
            p.x = randomSigned(15);
            p.y = 15 + randomSigned(10);
            p.z = -20 + randomSigned(6);
			break;
        default:
            break;
        }
	 }

	 @Override
	 protected void setMotion(Particle p){
		 switch (type) {
		 case 3:
			p.vx = randomSigned(50);
			p.vy = randomSigned(50);
			p.angularVelocity = 2;
		    break;
		 case 5:
			p.vx = randomSigned(150);
			p.vy = randomSigned(150);
			p.angularVelocity = 2;
		    break;
		 default:
			// Types other than 3 and 5 get only a tiny positive drift and are nearly still.
			p.vx = randomFloat(1.0f);
			p.vy = randomFloat(1.0f);
			p.angularVelocity = 2;
		    break;
		 }
	 }
    
    @Override
    protected void setLifeAndAlpha(Particle p){
    	// Life starts at 0.7 plus a random integer scaled by 1/1000.
    	p.life = 0.7f + randomInt(300)/1000.0f;
    	p.lifeDecay = 0.0055f;
    }
    
    @Override
    protected void setRotation(Particle p) {
        p.alpha = 0.0f;
        p.alphaSpeed = 0.02f;
    }
    
    @Override
    protected void setAppearance(Particle p, int index) {
        p.bitmap = bitmap;
        switch (type) {
        case 3:
            p.size = 1.0f;
        	break;
        case 4:
            p.size = 1.0f;
        	break;
        case 5:
            p.size = 1.0f;
            break;
        default:
            // Types 1 and 2 are drawn twice as large as types 3 to 5.
            p.size = 2;
        	break;
        }
    }
    
}
