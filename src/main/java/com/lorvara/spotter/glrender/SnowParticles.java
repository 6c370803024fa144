/*
 * Draws falling snow from one bitmap in four types, chosen once in the constructor. The type sets
 * particle count and emit rate there, and each init hook switches on it for start region,
 * velocity, acceleration and size. Type 4 also presets speed 3, and ParticleFactory may call
 * setSpeed afterwards with the wind digit. A type outside 1 to 4 leaves position, motion and size
 * at whatever the base class gives.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

/**
 * 雪花的粒子动画
 * 类型1：速度很慢
 * 类型2：速度较快
 * 类型3：速度较快，体积大
 * 类型4：速度很快，体积大
 */
public class SnowParticles extends ParticleRenderer2 {
	
	/**
	 * Read by every init hook, so it must be set before particles are created.
	 */
	int type = 1;

	public SnowParticles(Context context, int type){
	    Logger.debug(TAG, "create snow, type=" + type);
	    bitmap = BitmapFactory.decodeResource(context.getResources(),
	    									  R.drawable.particle_snow);
		
		this.type = type;
		switch (this.type) {
		case 1: //下雪：很小，速度很慢
			// Particle counts grow with the type: 30, 50, 60 and 100.
			setParticleCount(30);
			break;
		case 2: //下雪：很小，速度稍快
			setParticleCount(50);
			break;
		case 3: //雨夹雪：大，速度稍快
			setParticleCount(60);
			setEmitRate(200);
			break;
		case 4: //雪花：很大，速度很快
			setParticleCount(100);
			setEmitRate(300);
			setSpeed(3);
			break;
		default:
			break;
		}
	}

    @Override
	protected void setStartPosition(Particle p) {
		switch (type) {
		case 1: //下雪：很小，速度很慢
			// Types 1 and 2 start on the positive x side and drift left, because their vx and ax
			// are negative. Types 3 and 4 start on the negative x side and drift right.
			p.x = 20  + randomSigned(20);
			p.y = 20  + randomSigned(20);
			p.z = -30 + randomSigned(10);	
			break;
		case 2: //下雪：很小，速度稍快
			p.x = 15  + randomSigned(20);
			p.y = 10  + randomSigned(10);
			p.z = -27 + randomSigned(10);
			break;
		case 3: //雨夹雪：大，速度稍快
			p.x = -20 + randomSigned(20);
			p.y = 20  + randomSigned(20);
			p.z = -27 + randomSigned(10);
			break;
		case 4: //雪花：很大，速度很快
			p.x = -20  + randomSigned(20);
			p.y =  20  + randomSigned(20);
			p.z = -27 + randomSigned(10);			
			break;
		default:
			break;
		}
	}

    @Override
	protected void setMotion(Particle p) {		
		 switch (type) {
		 case 1: //下雪：很小，速度很慢
			// Both velocity parts are negative, so type 1 flakes fall down and to the left. Type 2
			// adds a fixed 50 on top of the random downward speed.
			p.vx = -randomInt(130);		   
			p.vy = -randomInt(130);
			p.angle = 0.1f;
			p.ax = -1.1f;
			p.ay = -1.1f;
			p.drag = 0.02f;
			break;
		 case 2: //下雪：很小，速度稍快
			p.vx = -randomInt(100);		   
			p.vy = -50 - randomInt(100);
			p.ax = -0.3f;
			p.ay = -0.9f;
			p.drag = 0.02f;		
			break;
		 case 3: //雨夹雪：大，速度稍快
			p.vx = randomInt(100);		   
			p.vy = -50 - randomInt(100);
			p.ax = 0.3f;
			p.ay = -0.6f;
			p.drag = 0.02f;		
			break;
		 case 4: //雪花：很大，速度很快
			p.vx = randomInt(200);		   
			p.vy = -50 - randomInt(200);
			p.ax = 0.9f; 
			p.ay = -1.5f;
			p.drag = 0.02f;		
			break;
		 default:
			break;
		 }
	}
    
    @Override
    protected void setLifeAndAlpha(Particle p){
    	// Every type uses the same life formula, so the type 1 case differs only by its label.
    	switch (type) {
    	case 1://下雪：很小，速度很慢
    		p.life = 0.7f + randomFloat(0.3f);
    		p.lifeDecay = randomFloat(0.002f) + 0.002f;
    	    break;
    	case 2://下雪：很小，速度稍快
    	case 3://雨夹雪：大，速度稍快
    	case 4://雪花：很大，速度很快
    	default:
    		p.life = 0.7f + randomFloat(0.3f);
    		p.lifeDecay = randomFloat(0.002f) + 0.002f;
        	break;
    	}
    }
    
    @Override
    protected void setAppearance(Particle p, int index) {
        p.bitmap = bitmap;
        // A type outside 1 to 4 keeps whatever size the base class gives.
        switch (type) {
		case 1://下雪：很小，速度很慢
			p.size = 1;
			break;
		case 2://下雪：很小，速度稍快
			p.size = 2;
			break;
		case 3: //雨夹雪：大，速度稍快
		case 4: //雪花：很大，速度很快
			p.size = 2;
			break;
		default:
			break;
		}
    }
}
