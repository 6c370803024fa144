package com.lorvara.spotter.glrender;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One surface renderer for a weather scene: hands each GL call on to its layers in the order they
 * were added, so later layers draw over earlier ones.
 */
public class GlRenderer implements GLSurfaceView.Renderer {
	final List<GLSurfaceView.Renderer> layers = new ArrayList<GLSurfaceView.Renderer>();
	boolean paused;

	public void add(GLSurfaceView.Renderer layer) {
		layers.add(layer);
	}

	/**
	 * Effects from the data (ParticleRenderer) draw additively and need the dark particle
	 * background behind them.
	 */
	public boolean hasParticleBackground() {
		for (GLSurfaceView.Renderer layer : layers) {
			if (layer instanceof ParticleRenderer) return true;
		}
		return false;
	}

	/**
	 * Marks the scene paused; the first frame after it restarts the clocks of the timed layers so
	 * their particles do not jump by the paused time.
	 */
	public void pause() {
		paused = true;
	}

	public void release() {
		for (GLSurfaceView.Renderer layer : layers) {
			if (layer instanceof ParticleRenderer) ((ParticleRenderer) layer).release();
			else if (layer instanceof ParticleRenderer2) ((ParticleRenderer2) layer).release();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		for (GLSurfaceView.Renderer layer : layers) layer.onSurfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		for (GLSurfaceView.Renderer layer : layers) layer.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		for (GLSurfaceView.Renderer layer : layers) {
			if (paused && layer instanceof ParticleRenderer) {
				((ParticleRenderer) layer).lastFrameTime = System.currentTimeMillis();
			}
			layer.onDrawFrame(gl);
		}
		paused = false;
	}
}
