package com.lorvara.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while enabled and tells its listener when the phone is shaken.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		/** Returns whether the shake was used. */
		boolean onShake();
	}

	private static final float THRESHOLD = 15f;
	private static final long MIN_INTERVAL = 1000;

	private OnShakeListener listener;
	private long lastShake;

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	/** Registers with the sensor service when enabled, and unregisters otherwise. */
	public void setEnabled(Context context, boolean enabled) {
		if (context == null) {
			return;
		}
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm == null) {
			return;
		}
		if (enabled) {
			Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		} else {
			sm.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (force > THRESHOLD && now - lastShake > MIN_INTERVAL && listener != null) {
			lastShake = now;
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
