package com.lorvara.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical centre line from fromDegrees to toDegrees, pushed back by
 * depthZ. Subclasses may bend the angle through interpolateAngle.
 */
public class Rotate3dAnimation extends Animation {

	protected float depthZ;
	protected float fromDegrees;
	protected float toDegrees;
	private float centerX;
	private float centerY;
	private Camera camera;

	public Rotate3dAnimation(float depthZ, float fromDegrees, float toDegrees) {
		this.depthZ = depthZ;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
		camera = new Camera();
	}

	protected float interpolateAngle(float interpolatedTime) {
		return fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = interpolateAngle(interpolatedTime);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, depthZ);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
