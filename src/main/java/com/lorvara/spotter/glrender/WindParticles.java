/*
 * Draws wind-borne particles in five types chosen in the constructor. The constructor picks the
 * bitmap and count, and each init hook switches on the type. onParticleUpdate applies colour
 * keyframe tables to types 2 to 4. Type 5 replaces normal drawing with drawWindParticle, which
 * draws one quad, rotates the shared view matrix and updates and recycles the particle itself. A
 * type outside 1 to 5 leaves the bitmap unset.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;

import java.nio.FloatBuffer;

/**
 * 微风、和风、强风，大量的蒲公英、枫叶、花瓣、绿叶
 * 1、大量蒲公英
 * 2、粉红花瓣
 * 3、绿叶
 * 4、枫叶
 * 5、碧蓝的微风
 * 
 */
public class WindParticles extends ParticleRenderer2 {

    /**
     * Used only by type 4 through applyKeyframes. Each row has five floats, and the last column
     * rises from 0 to 1 down the rows.
     */
    float skyColors[][] = 
        {                                                                  // set start color
            {0.435f, 0.643f, 0.972f, 0.00f, 0.0f},
            {0.435f, 0.643f, 0.972f, 0.700f, 0.100f},
            {0.863f, 0.784f, 0.525f, 0.350f, 0.400f},
            {0.937f, 0.694f, 0.796f, 0.700f, 0.700f},
            {0.812f, 0.427f, 0.345f, 0.200f, 1.00f}
        };

	//====================== "绿叶"greenleaf =================================
    protected float greenColors[][] = 
        {
            {1.00f, 1.00f, 1.00f, 1.00f, 0.0f},                               // set start color    
            {0.7137f, 0.8588f, 0.5137f, 0.680f, 0.450f},
            {0.7137f, 0.8588f, 0.5137f, 1.00f, 1.00f}
        };
    
    //================== "粉红花瓣"blossom_pink ==========================
    protected float blossomColors[][] = 
        {                                         // set start color    
            {0.9647f, 0.8588f, 0.9215f, 0.000f, 0.0f},
            {0.9647f, 0.8588f, 0.9215f, 0.340f, 0.070f},
            {1.00f, 0.7411f, 0.8392f, 0.810f, 0.830f},
            {1.00f, 0.7411f, 0.8392f, 1.00f, 1.00f}
        };
    
	/**
	 * Set before any particle is initialised, and read by every hook and by drawParticle.
	 */
	int type;

	public WindParticles(Context context, int type) {
	    Logger.debug(TAG, "create wind, type=" + type);
	    this.type = type;
	    switch (type) {
            case 1: //蒲公英
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_wind_dandelion);
                // Counts by type: 20, 50, 30, 10 and 80. Only type 5 sets an emit rate.
                setParticleCount(20);
                break;
            case 2: //粉红花瓣
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_wind_petal);
                setParticleCount(50);
                break;
            case 3: //绿叶
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_wind_greenleaf);
                setParticleCount(30);
                break;
            case 4: //枫叶
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_wind_maple);
                setParticleCount(10);
                break;
            case 5: //碧蓝的微风
                // Type 5 reuses the petal bitmap, but drawWindParticle draws it as a small
                // rotating quad.
                bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.particle_wind_petal);
                setParticleCount(80);
                setEmitRate(150);
                break;
            default:
                break;
	    }
	}

	 @Override
	 protected void setStartPosition(Particle p) {
		 switch (type) {
		   case 1: //微风
			   p.x = randomSigned(20);
			   p.y = randomSigned(10);
			   p.z = -20  - randomInt(2);
			   p.spin = 300 + randomSigned(45);
			   break;
		   case 2: //和风
			   p.x = randomInt(20) - 20;
			   // Type 2 starts with x at randomInt(20) - 20 and y on a steep line through (-20,
			   // 20) with slope -tan of 80 minus randomInt(15) degrees. For example, x = -10 at 80
			   // degrees gives y about -5.67*10 + 20 = -36.7, plus small jitter.
			   p.y = -(float)Math.tan((80-randomInt(15))*Math.PI/180)*(p.x+20) + 20 + randomSigned(2);
			   p.z = -20  - randomInt(20);
			   p.spin = 7 + randomInt(9);
			   break;
		   case 3: //强风
		       p.x = 22 + randomSigned(10);
		       p.y = randomSigned(20);
		       p.z = -20  - randomInt(15);
		       p.spin =  1 + randomInt(9);
			   break;
		   case 4:
		       p.x = 10 + randomSigned(15);
		       p.y = randomSigned(20);
		       p.z = -10  - randomInt(15);
		       p.spin =  1 + randomInt(9);
		   	break;
		   case 5: //碧蓝的微风
		       // Type 5 clusters near the origin at depth about -30 and sets no spin.
		       p.z = -30 + randomSigned(1);
		       p.x = randomSigned(5);
		       p.y = randomSigned(5);
			   break;
           default:
               break;
		   }
	 }

    @Override
    protected void setMotion(Particle p) {
        switch (type) {
        case 1:
            //微风
            p.vx = 100 + randomSigned(10);
            // vy here uses randomFloat while vx uses randomSigned, so the downward speed only ever
            // grows past 100.
            p.vy = -100 - randomFloat(10);              
            p.angularVelocity = 20 + randomSigned(30);
            p.angle = 0.57f;
            p.ax = 4.0f; 
            p.ay = 3.0f;
            break;
        case 2:
            //和风
            p.vx = 180 + randomSigned(30);              
            p.vy = -360 - randomFloat(20);
            p.angularVelocity = 10 + randomSigned(10);
            p.angle = 2f;
            p.ax = 6.0f; 
            p.ay = 8.0f;
            break;            
        case 3:
            //强风
            p.vx = randomSigned(30);                      
            p.vy = -160 - randomFloat(20);
            p.angularVelocity = 20 + randomSigned(30);
            p.angle = 2f;
            p.ax = -4.5f; 
            p.ay = 3.0f;
            break;
        case 4:
            //强风
            p.vx = randomSigned(10);                      
            // Type 4 has a positive vy, so its leaves rise while the other types fall.
            p.vy = 150 - randomFloat(10);
            p.angularVelocity = 40 + randomSigned(5);
            p.angle = 2f;
            p.ax = -2.0f; 
            p.ay = -2.0f;
        	break;            
        case 5: //碧蓝的微风
        	// Type 5 gets no velocity, only a fast angular velocity and a small angle.
        	// drawWindParticle uses that angle to rotate the view.
        	p.angularVelocity = 400;
            p.angle = 0.045f;
            break;            
        default:
        	break;
        }
    }
    
    @Override
    protected void setLifeAndAlpha(Particle p){
    	switch (type) {
		case 2:
			p.life = (randomFloat(0.8f) + 0.2f);
			p.lifeDecay = (randomFloat(0.001f) + 0.002f);
		    break;
	    case 3:
			p.life = (randomFloat(0.2f) + 0.8f);
			p.lifeDecay = (randomFloat(0.001f) + 0.004f);
		    break;
	    case 4:
			p.life = (0.9f + randomFloat(0.1f));
			p.lifeDecay = (randomFloat(0.002f) + 0.004f);
		    break;
	    case 5:
			p.life = (randomFloat(0.2f) + 0.8f);
			p.lifeDecay = (randomFloat(0.001f) + 0.003f);
		    break;
		default:
			p.life = (0.7f + randomFloat(0.3f));
			// Type 1 and unknown types get a lifeDecay range ten times wider than the other types,
			// so their lifetimes vary much more.
			p.lifeDecay = (randomFloat(0.02f) + 0.001f);
		    break;
		}
    }
    
    @Override
    protected void setRotation(Particle p) {
        // Types 2 to 4 skip the base rotation setup entirely, type 5 sets only full alpha, and
        // type 1 keeps the base behaviour.
        switch (type) {
        case 2:
        case 3:
        case 4:
            break;
        case 5:
            p.alpha = 1.0f;
            break;
        default:
            super.setRotation(p);
            break;
        }
    }
    
    @Override
    protected void setAppearance(Particle p, int index) {
        p.bitmap = bitmap;
        switch (type) {
        case 1://微风
            p.size = 3.5f;
            break;
        case 2: //和风
            p.size = 2;
            break;
        case 3: //强风
            p.size = 3.5f;
            break;
        case 4:
            p.size = 3.5f;
        	break;
        case 5: //碧蓝的微风
            p.size = 0.60f;
            break;            
        default:
            p.size = 2;
        	break;
        }
    }
    
    @Override
    public void onParticleUpdate(Particle p) {
        // Types 1 and 5 get no keyframes, so their colour stays as initialised.
        switch (type) {
        case 2: //和风
            applyKeyframes(p, blossomColors);
            break;
        case 3: //强风
            applyKeyframes(p, greenColors);
            break;
        case 4:
            applyKeyframes(p, skyColors);
        	break;
        default:
        	break;
        }
    }

    @Override
    protected void drawParticle(Particle p, int index, FloatBuffer va, FloatBuffer ta) {
        switch (type) {
        case 5: //碧蓝的微风
            // Only type 5 takes this path. All other types use the base drawing.
            drawWindParticle(p, index, va, ta); 
            break;
        default:
            super.drawParticle(p, index, va, ta);
            break;
        }
    }
    
    /*
    * 绘制微风效果
    * 
    */
    void drawWindParticle(Particle p, int index, FloatBuffer va, FloatBuffer ta) {
    	 
    	 //绘制矩形
    	 fillQuad(p.x, p.y, p.z, 0, p.size, p.height, va, ta);
    	 //填充颜色
    	 fillColors(p);
    
    	 // rotateM changes the shared viewMatrix in place, so each call builds on the previous
    	 // rotation. mvpMatrix is then rebuilt from the projection and the rotated view before the
    	 // draw.
    	 Matrix.rotateM(viewMatrix, 0, p.angle, 0, 0, 1);
    	 Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    	 // render
    	 GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    	 
    	 // This path updates the particle with a fixed dt of 1. It re-initialises the particle
    	 // once life drops below 0, so the particle keeps coming back.
    	 updateParticle(p, index, 1);

    	 if (p.life < 0) {
    		 initParticle(p, index, true);
    	 }
     }
}
