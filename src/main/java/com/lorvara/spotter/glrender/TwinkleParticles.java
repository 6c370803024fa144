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
    
    int type = 2;
    
	public TwinkleParticles(Context context, int type) {
	    Logger.debug(TAG, "create twinkle, type=" + type);
		this.type = type;
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_twinkle);
		
		// Only type 2 gets 35 particles. Every other type gets 50, including types with no case
		// below.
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
        switch (type) {
        case 2: //闪烁的小星星, 白色
        	p.posX = randomSigned(20);
        	p.posY = randomSigned(20);
            p.posZ = -20 + randomSigned(2);
			break;
        case 3:
        	p.posX = randomSigned(20);
        	// posY follows posX, so type 3 gathers along a diagonal band 10 above the line y = x.
        	p.posY = 10 + p.posX + randomSigned(5);
            p.posZ = -20 + randomSigned(6);
			break;
		case 4: //深空的星星
			p.posX = randomSigned(20);
			p.posY = randomSigned(10);
			p.posZ = -20 + randomSigned(2);
		    break;
		case 5:
            p.posX = randomSigned(15);
            p.posY = 15 + randomSigned(10);
            p.posZ = -20 + randomSigned(6);
			break;
        default:
            break;
        }
	 }

	 @Override
	 protected void setMotion(Particle p){
		 switch (type) {
		 case 3:
			p.velX = randomSigned(50);
			p.velY = randomSigned(50);
			p.angularSpeed = 2;
		    break;
		 case 5:
			p.velX = randomSigned(150);
			p.velY = randomSigned(150);
			p.angularSpeed = 2;
		    break;
		 default:
			// Types other than 3 and 5 get only a random share of 1.0 as velocity, so they stay
			// nearly in place while 3 and 5 wander.
			p.velX = randomFloat(1.0f);
			p.velY = randomFloat(1.0f);
			p.angularSpeed = 2;
		    break;
		 }
	 }
    
    @Override
    protected void setLifeAndAlpha(Particle p){
    	// 1000.0f keeps the division in floating point; a draw of 250 adds 0.25, giving 0.95.
    	p.life = 0.7f + randomInt(300)/1000.0f;
    	p.lifeStep = 0.0055f;
    }
    
    @Override
    protected void setRotation(Particle p) {
        // Particles start invisible and fade in by 0.02 per step.
        p.alpha = 0.0f;
        p.alphaStep = 0.02f;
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
            p.size = 2;
        	break;
        }
    }
    
}
