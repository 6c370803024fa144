/*
 * Builds one composite GlRenderer of particle effects for a weather state. createFromData uses the
 * weather object's own list of texture effects first, wrapping each one in a ParticleRenderer.
 * Only when that list is null or empty does it fall back to createFromCode with the weather's
 * numeric state value. createFromCode splits that value into decimal digits and picks particle
 * renderers from them. Both methods can return null, so callers must handle having no renderer.
 */
package com.lorvara.spotter.glrender;

import android.content.Context;

import com.lorvara.spotter.datacenter.TextureInfo;
import com.lorvara.spotter.datacenter.WeatherInfo2;

public class ParticleFactory {

	public static GlRenderer createFromData(Context context, WeatherInfo2 weather) {
		if (weather == null) {
			return null;
		}
		
		if (weather.getEffects() != null && weather.getEffects().size() > 0) {
			GlRenderer all = new GlRenderer();
			
			for (TextureInfo effect : weather.getEffects()) {
				all.add(new ParticleRenderer(context, effect));
			}
			return all;
		}
		
		return createFromCode(context, weather.getWeatherStateValue());
	}
	
	public static GlRenderer createFromCode(Context context, int weatherValue) {
		if (weatherValue <= 0) {
			return null;
		}
		
		// Digits are read from thousands down to units. For example, 1325 gives dt=1, dh=3, dd=2
		// and du=5. Higher digits of values above 9999 are dropped by the % 10.
		int dt = weatherValue / 1000 % 10;
		int dh = weatherValue / 100 % 10;
		int dd = weatherValue / 10 % 10;
		int du = weatherValue % 10;
		
		GlRenderer renderer = new GlRenderer();
		// A nonzero thousands digit wins over everything else: dh and du are ignored, and only dd
		// can add wind. dt 1 to 3 have their own sets, and 4 to 9 get the default set.
		if (dt > 0) {
			switch (dt) {
			case 1: // 下云
				renderer.add(new CloudParticles(context));
				break;
			case 2: // 清凉
				renderer.add(new PhotonRenderer(context));
				renderer.add(new FlowerParticles(context));
				break;
			case 3: // 清凉以上
				renderer.add(new PolarLightRenderer(context));
				renderer.add(new PhotonRenderer(context));
				renderer.add(new FlowerParticles(context));
				break;
			default:
				renderer.add(new CloudParticles(context));
				renderer.add(new StarParticles(context));
				renderer.add(new RainbowParticles(context));
				renderer.add(new TwinkleParticles(context, 5));
				break;
			}
			
			// Only dd 1 and 2 add wind here; any other dd adds nothing.
			if (dd == 1) { // 风, 弱风、微风
				renderer.add(new WindParticles(context, 1));
			}else if (dd == 2) {
				renderer.add(new WindParticles(context, 2));
			} // 狂风不支持
			
			return renderer;
		}else if (du == 0 || du == 1 || du == 2) {
			if (dh > 0 && dh <= 5) {
				if (dh > 0 && dh <= 2) {//云：少云、多云
					renderer.add(new CloudEmitter(context, dh));
					
					if (dd > 0 && dd <= 5) {//云加风
						renderer.add(new WindParticles(context, dd));
					}
				}else { //雨
					RainRenderer rain = new RainRenderer(context, dh);
					renderer.add(rain);
					
					if (dh == 5) {//暴雨加特效：乌云、泡泡
						renderer.add(new BubbleParticles(context));
						renderer.add(new CloudEmitter(context, 3));
					}
					
					if (dd > 0 && dd <= 5) {//雨加风
						// With rain, the wind digit speeds up the rain itself instead of adding
						// separate wind particles.
						rain.setSpeed(dd);
					}
				}
			}else { //风：牧场上的风
				if (dd > 0 && dd <= 5) {
					renderer.add(new WindParticles(context, dd));
				} // 狂风不支持
			}
			
			return renderer;
		}else if (du == 3) {
			// Units 3 gives type 1 snow when dh is 3 or more. A lower dh gets only type 2
			// twinkles.
			if (dh >= 3) { //小雪、中等雪、大雪
				SnowParticles snow = new SnowParticles(context, 1);
				renderer.add(snow);
				if (dd > 0 && dd <= 5) {
					snow.setSpeed(dd);
				}
				return renderer;
			}else {
				renderer.add(new TwinkleParticles(context, 2));
				return renderer;
			}
		}else if (du == 4) { //雨夹雪、大雪、暴雪, 冰雹不支持
			if (dh >= 4) {
				SnowParticles snow = new SnowParticles(context, 2);
				renderer.add(snow);
				if (dd > 0 && dd <= 5) {
					snow.setSpeed(dd);
				}
				return renderer;
			}else if (dh == 3) { // 雨雪
				SnowParticles snow = new SnowParticles(context, 1);
				renderer.add(snow);
				if (dd > 0 && dd <= 5) {
					snow.setSpeed(dd);
				}
				return renderer;
			}else {
				renderer.add(new SleetParticles(context, 3));
				return renderer;
			}
		}else if (du == 5) {
			if (dh == 5) {
				// When dd is below 3 it goes to setSpeed as it is, including 0, because this
				// branch has no range check.
				if (dd >= 3) {
					renderer.add(new SnowParticles(context, 4));
					return renderer;
				}else {
					SnowParticles snow = new SnowParticles(context, 3);
					renderer.add(snow);
					snow.setSpeed(dd);
					return renderer;
				}
			}else if (dh == 4) {
				SnowParticles snow = new SnowParticles(context, 3);
				renderer.add(snow);
				if (dd > 0 && dd <= 5) {
					snow.setSpeed(dd);
				}
				return renderer;
			}else if (dh == 3) {
				SnowParticles snow = new SnowParticles(context, 2);
				renderer.add(snow);
				if (dd > 0 && dd <= 5) {
					snow.setSpeed(dd);
				}
				return renderer;
			}else {
				renderer.add(new TwinkleParticles(context, 2));
				renderer.add(new SleetParticles(context, 3));
				return renderer;
			}
		}
		
		// With dt 0, units digits 6 to 9 reach this point and return null, so the renderer built
		// above is discarded.
		return null;
	}
}
