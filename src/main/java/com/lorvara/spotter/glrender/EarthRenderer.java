package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.gl.GlTexture;
import com.lorvara.spotter.gl.SphereMesh;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.Coordinate;
import com.lorvara.util.LatLng2;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A textured globe turned by gestures. The view state (centre, scale, surface size) and the
 * screen-to-globe picking are plain math; the GL calls run only in the renderer callbacks, which
 * GLSurfaceView makes on its thread with a live context. Markers are an equirectangular overlay
 * texture drawn over the earth texture.
 */
public class EarthRenderer implements GLSurfaceView.Renderer {
	static final float RADIUS = 0.8f; // globe radius as a share of half the shorter surface side
	final GlTexture earth;
	volatile GlTexture markers;
	GlTexture drawnMarkers;
	SphereMesh mesh;
	int program, uMvp, uMarkers;
	volatile float centerLat, centerLng, scale = 1f;
	volatile int width, height;
	long shakeStart;
	final float[] proj = new float[16], model = new float[16], mvp = new float[16];

	public EarthRenderer(Context context) {
		this(context, R.raw.earth);
	}

	public EarthRenderer(Context context, int rawRes) {
		earth = new GlTexture(context, rawRes, true);
	}

	/** Turns the globe so that the point faces the viewer. */
	public void setCenter(double lat, double lng) {
		centerLat = (float) Math.max(-85, Math.min(85, lat));
		centerLng = (float) (((lng + 180) % 360 + 360) % 360 - 180);
	}

	/** Multiplies the scale by the pinch factor, kept within 0.5..4. */
	public void zoom(float factor) {
		scale = Math.max(0.5f, Math.min(4f, scale * factor));
	}

	public void setScale(float factor) {
		zoom(factor);
	}

	/** A drag of (dx, dy) pixels moves the globe's surface under the finger. */
	public void scroll(double dx, double dy) {
		float r = radiusPx();
		if (r > 0) setCenter(centerLat + Math.toDegrees(dy / r), centerLng - Math.toDegrees(dx / r));
	}

	float radiusPx() {
		return RADIUS * scale * Math.min(width, height) / 2f;
	}

	/** The latitude and longitude under a surface point, or null off the globe. */
	public LatLng2 pickLocation(Coordinate point) {
		float r = radiusPx();
		if (r <= 0) return null;
		float x = (float) (point.x - width / 2f) / r, y = (float) (height / 2f - point.y) / r;
		if (x * x + y * y > 1) return null;
		float[] v = {x, y, (float) Math.sqrt(1 - x * x - y * y), 0}, inv = new float[16], p = new float[4];
		Matrix.transposeM(inv, 0, rotation(centerLat, centerLng), 0);
		Matrix.multiplyMV(p, 0, inv, 0, v, 0);
		return new LatLng2(Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, p[1])))), Math.toDegrees(Math.atan2(-p[2], p[0])));
	}

	public LatLng2 screenToLatLng(Coordinate point) {
		return pickLocation(point);
	}

	/**
	 * The sphere mesh puts (lat, lng) at (cos lat cos lng, sin lat, -cos lat sin lng); this turns
	 * (lat, lng) to +z with north up.
	 */
	static float[] rotation(float lat, float lng) {
		float[] rx = new float[16], ry = new float[16], m = new float[16];
		Matrix.setRotateM(rx, 0, lat, 1, 0, 0);
		Matrix.setRotateM(ry, 0, -90 - lng, 0, 1, 0);
		Matrix.multiplyMM(m, 0, rx, 0, ry, 0);
		return m;
	}

	/** Hands over an equirectangular marker bitmap; it is uploaded on the next frame. */
	public void loadMarkers(Context context, Bitmap overlay) {
		setMarkerTexture(overlay == null ? null : new GlTexture(context, overlay));
	}

	public void setMarkerTexture(GlTexture texture) {
		markers = texture;
	}

	/** Draws a pin of pinScale globe units per pixel at each spot on a new marker overlay. */
	public void loadSpots(Context context, List<SpotLocation2> spots, int pinRes, float pinScale) {
		if (spots == null) {
			setMarkerTexture(null);
			return;
		}
		Bitmap overlay = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
		Bitmap pin = BitmapFactory.decodeResource(context.getResources(), pinRes);
		for (SpotLocation2 spot : spots) {
			BitmapUtil.drawOverlay(overlay, pin, spot.getLongitude() / 360 + 0.5, 0.5 - spot.getLatitude() / 180,
					(float) (pin.getWidth() * pinScale / (2 * Math.PI)));
		}
		loadMarkers(context, overlay);
	}

	/** A shake starts a short rocking of the globe, as feedback that the trace opened up. */
	public void setShakeState(boolean shaken) {
		shakeStart = shaken ? System.currentTimeMillis() : 0;
	}

	/** Drops the textures; GLSurfaceView frees their GL names with the context. */
	public void release() {
		markers = null;
		drawnMarkers = null;
		mesh = null;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, "uniform mat4 uMvp; attribute vec4 aPosition;"
				+ " attribute vec2 aTexCoords; varying vec2 vTex; void main() { gl_Position = uMvp * aPosition; vTex = aTexCoords; }"));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, "precision mediump float; varying vec2 vTex;"
				+ " uniform sampler2D uEarth; uniform sampler2D uMarkerTex; uniform float uMarkers; void main() {"
				+ " vec4 m = texture2D(uMarkerTex, vTex) * uMarkers; gl_FragColor = mix(texture2D(uEarth, vTex), m, m.a); }"));
		GLES20.glLinkProgram(program);
		uMvp = GLES20.glGetUniformLocation(program, "uMvp");
		uMarkers = GLES20.glGetUniformLocation(program, "uMarkers");
		GLES20.glUseProgram(program);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uEarth"), 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMarkerTex"), 1);
		mesh = new SphereMesh(1f, 32, 64);
		mesh.setAttributeLocations(GLES20.glGetAttribLocation(program, "aPosition"), GLES20.glGetAttribLocation(program, "aTexCoords"));
	}

	static int shader(int type, String source) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, source);
		GLES20.glCompileShader(s);
		return s;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES20.glViewport(0, 0, w, h);
		width = w;
		height = h;
		float u = Math.min(w, h); // one world unit is half the shorter side
		Matrix.orthoM(proj, 0, -w / u, w / u, -h / u, h / u, -10, 10);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		if (mesh == null) return;
		GlTexture m = markers;
		if (drawnMarkers != m && drawnMarkers != null) drawnMarkers.delete();
		drawnMarkers = m;
		long t = System.currentTimeMillis() - shakeStart;
		float rock = t < 800 ? 8f * (float) Math.sin(t / 60.0) * (800 - t) / 800 : 0;
		Matrix.setIdentityM(model, 0);
		Matrix.scaleM(model, 0, RADIUS * scale, RADIUS * scale, RADIUS * scale);
		Matrix.multiplyMM(mvp, 0, model, 0, rotation(centerLat, centerLng + rock), 0);
		Matrix.multiplyMM(mvp, 0, proj, 0, mvp.clone(), 0);
		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(uMvp, 1, false, mvp, 0);
		GLES20.glUniform1f(uMarkers, m != null ? 1f : 0f);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program, "aPosition"));
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program, "aTexCoords"));
		mesh.draw((GL11) gl, earth, m);
	}
}
