/*
 * Angle interpolation that adds 180 once the linear angle passes 90 degrees, so 120 becomes 300,
 * and calls the listener only the first time, then clears it.
 */
package com.lorvara.util;

public class FlipInterpolator extends Rotate3dAnimation {

	public interface FlipListener {
		void onFlip();
	}

	FlipListener listener;

	public FlipInterpolator() {
		super(0, 0, 180);
	}

	public void setListener(FlipListener listener) {
		this.listener = listener;
	}

	@Override
	protected float interpolateAngle(float interpolatedTime) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		if (degrees > 90) {
			degrees += 180;
			if (listener != null) {
				listener.onFlip();
				listener = null;
			}
		}
		return degrees;
	}
}
