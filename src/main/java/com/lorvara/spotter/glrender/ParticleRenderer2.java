/*
 * Drives a fixed-size pool of textured particles through OpenGL ES 2.0, while subclasses choose
 * each particle's look, start position, motion, life and fade through overridable hooks. On
 * surface creation the shaders are compiled and linked, the bitmap becomes a texture, one-quad
 * buffers are allocated and every slot is filled, each slot pre-advanced by a random number of
 * steps. Each frame onDrawFrame binds the shared state; then each live particle is written into
 * the same shared buffers, drawn as a triangle strip, advanced one step and reinitialised once its
 * life drops below zero. All GL calls must run on the renderer thread.
 */
package com.lorvara.spotter.glrender;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.lorvara.util.RectBounds;
import com.lorvara.util.Segment;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class ParticleRenderer2 implements GLSurfaceView.Renderer {
	public static String TAG = "Render";
	private final int capacity = 200;
	/**
	 * Pool size; setParticleCount replaces the array, so it must be called before createProgram
	 * fills it, and drawParticles walks exactly this many slots.
	 */
	private int particleCount = 100;
	private float speed = 0.5f;
	/**
	 * Exclusive upper bound on the random number of pre-advance steps each particle gets in
	 * resetParticles.
	 */
	protected int emitRate = 100;
	private Random random = new Random();

	public void setParticleCount(int c) {
		particleCount = c;
		particles = new Particle[particleCount];
	}

	/**
	 * Stores half the given value; updateParticle moves a particle by velocity times speed / 1000
	 * each step, so setSpeed(1) gives the default 0.5.
	 */
	void setSpeed(float s) {
		speed = s/2;
	}

	public void setEmitRate(int er) {
		emitRate = er;
	}

	private Particle[] particles = new Particle[particleCount];

	int positionAttrib;
	int texCoordAttrib;
	int colorAttrib;
	int textureUniform;
	int mvpUniform;

	boolean hasColor = true;
	/**
	 * Direct native-order buffers sized for one quad: four vertices of xyz, uv and rgba; each
	 * particle overwrites them before its draw call.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private FloatBuffer colorBuffer;

	RectBounds geometry;

	public void initBuffers() {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(3 * 4 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(2 * 4 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asFloatBuffer();
		texCoordBuffer.position(0);

		// Allocated only with colour enabled; fillColors and onDrawFrame check hasColor before
		// touching it.
		if (hasColor) {
			byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			colorBuffer = byteBuffer.asFloatBuffer();
			colorBuffer.position(0);
		}

		geometry = new RectBounds();
	}


	/***** Utility methods ********************************************************************************************/

	public float randomSigned(float k) {
		// Uniform in [-k, k): Math.random() in [0,1) is shifted to [-0.5,0.5) and scaled by 2k, so
		// k = 15 gives -15 up to just under 15.
		return (float) (2 * k * (Math.random() - 0.5));
	}

	public int randomInt(int range) {
		// nextInt already returns 0 to range-1; a zero or negative range yields 0 instead of the
		// exception nextInt would throw.
		return (range > 0) ? Math.abs(random.nextInt(range)) : 0;
	}

	public float randomFloat(float range) {
		return (range > 0) ? (float) (Math.random() * range) : 0;
	}

	/**
	 * Fills every slot and pre-advances it 0 to emitRate-1 steps; an offset of 0 is ignored by
	 * updateParticle, leaving that particle at its start.
	 */
	public void resetParticles() {
		for (int i = 0; i < particleCount; i++) {
			particles[i] = createParticle(i);
			updateParticle(particles[i], i, randomInt(emitRate));
		}
	}

	public Particle createParticle(int index) {
		Particle p = new Particle();
		initParticle(p, index, false);
		return p;
	}

	/**
	 * Hooks run in a fixed order: appearance first because height is derived from size and bitmap,
	 * then position, velocity, life, and spin last, which may read the life just set. fast selects
	 * resetPosition for recycled particles, initPosition for new ones.
	 */
	public Particle initParticle(Particle p, int index, boolean fast) {
		p.alive = true;
		setAppearance(p, index);
		if (p.bitmap != null) {
			// Keeps the bitmap's aspect ratio: size 6 on a 64x128 bitmap gives height 12.
			p.height = (p.size * p.bitmap.getHeight() / p.bitmap.getWidth());
		} else {
			p.height = p.size;
		}
		prepareParticle(p, index);

		if (fast) {
			resetPosition(p);
		} else {
			initPosition(p, index);
		}

		initVelocity(p, index);
		setLifeAndAlpha(p);
		initSpin(p, index);
		return p;
	}

	protected void prepareParticle(Particle p, int index) {
	}

	/**
	 * Get position at creation
	 * @param p
	 * @param index
	 */
	protected void initPosition(Particle p, int index) {
		setStartPosition(p);
	}

	/**
	 * Set particle initial position
	 * @param p
	 */
	protected void setStartPosition(Particle p) {
	}

	/**
	 * RE-get position on reset
	 * @param p
	 */
	protected void resetPosition(Particle p) {
		setStartPosition(p);
	}


	protected void initVelocity(Particle p, int index) {
		setMotion(p);
	}

	protected abstract void setAppearance(Particle p, int index);

	protected void setMotion(Particle p) {
	}

	protected void setLifeAndAlpha(Particle p) {
		// Default life 0.7 to 0.999 with decay 0.003 to 0.0129 per step, so a particle lasts from
		// about 55 to 333 steps.
		p.life = 0.7f + randomInt(300) / 1000f;
		p.lifeDecay = 0.003f + randomInt(100) / 10000f;
	}

	/**
	 * Set particle alpha and alpha speed
	 * @param p
	 */
	protected void setRotation(Particle p) {
		// Alpha starts equal to life and drops by the same decay each step, so it reaches zero
		// together with life.
		p.alpha = p.life;
		p.alphaSpeed = -p.lifeDecay;
	}

	protected void initSpin(Particle p, int index) {
		setRotation(p);
	}




	/***** Movement ***************************************************************************************************/


	/**
	 * Update position, velocity & alpha by the given number of frames
	 * @param p
	 * @param index
	 * @param offset
	 */
	public void updateParticle(Particle p, int index, int offset) {
		// Null or a non-positive offset does nothing; otherwise one step is applied here and
		// offset-1 more by recursion below, each dispatched through any subclass override.
		if ((p == null) || (offset <= 0)) return;

		// Dividing by (1/speed*1000) equals multiplying by speed/1000: with speed 0.5, vx 150
		// moves x by 0.075 per step.
		p.x += p.vx / (1 / speed * 1000);      // update x & y coordinates
		p.y += p.vy / (1 / speed * 1000);
		p.z += p.vz / (1 / speed * 1000);
		p.angle += p.angularVelocity; // update particle angle

		// Velocity changes after position, so acceleration takes effect from the next step.
		p.vx += p.ax;                   // velocity changes
		p.vy += p.ay;
		p.vz += p.az;

		p.life -= p.lifeDecay;           // decrease particle's life
		p.alpha += p.alphaSpeed;

		// A rising fade turns around once alpha passes 1, so alpha climbs, overshoots slightly,
		// then falls.
		if ((p.alpha > 1) && (p.alphaSpeed > 0)) p.alphaSpeed = -p.alphaSpeed;

		onParticleUpdate(p);

		if (offset > 1) { // more than one frame offset
			// Each extra frame is a separate single-step call, so onParticleUpdate and subclass
			// overrides run once per step.
			for (int i = offset - 1; i > 0; i--) updateParticle(p, index, 1);
		}
	}


	public void onParticleUpdate(Particle p) {
	}


	/**
	 * Apply particle parameters, interpolated using keyframes array
	 * @param p
	 * @param keyframes
	 */
	public static void applyKeyframes(Particle p, float[][] keyframes) {
		// Each keyframe row is red, green, blue, alpha, age, with ages ascending; an empty array
		// or rows shorter than five values leave the particle unchanged.
		if ((keyframes == null) || (keyframes.length <= 0) || (keyframes[0].length < 5)) return;

		// Age grows as life falls; life 0.75 gives age 0.25.
		float age = 1 - p.life;

		int i = 0;
		while (i < keyframes.length)
		{
			if (keyframes[i][4] >= age) break;
			i++;
		}
		// no keyframe reached: hold the last one
		if (i >= keyframes.length) i = keyframes.length - 1;
		// Before or at the first keyframe's age, or past the last one, that keyframe's values are
		// copied as they are.
		if ((i <= 0) || (age > keyframes[i][4])) {
			p.red = keyframes[i][0];
			p.green = keyframes[i][1];
			p.blue = keyframes[i][2];
			p.alpha = keyframes[i][3];
			return;
		}

		// Calculate factors
		float[] dif = new float[] {
				keyframes[i][0] - keyframes[i-1][0],
				keyframes[i][1] - keyframes[i-1][1],
				keyframes[i][2] - keyframes[i-1][2],
				keyframes[i][3] - keyframes[i-1][3],
				keyframes[i][4] - keyframes[i-1][4]
		};

		// Here keyframes[i-1][4] < age <= keyframes[i][4], so dif[4] is positive. With ages 0, 0.5
		// and 1 and age 0.25, i is 1 and fxx is 0.5, halfway between rows 0 and 1.
		float fx = age - keyframes[i-1][4];
		float fxx = fx / dif[4];

		p.red = keyframes[i-1][0] + fxx * dif[0];
		p.green = keyframes[i-1][1] + fxx * dif[1];
		p.blue = keyframes[i-1][2] + fxx * dif[2];
		p.alpha = keyframes[i-1][3] + fxx * dif[3];
	}

	/***** Draw ******************************************************************************************************/

	private int program;
	/**
	 * Stays 0 until createProgram runs and becomes -1 without a bitmap; onDrawFrame draws only
	 * while it is positive.
	 */
	int textureId = 0;

	private final String vertexShaderSource = TextUtils.join("\n", new String[] {
			// vertex shader
			"uniform mat4 uMvpMatrix;",
			"attribute vec4 aPosition;",
			"attribute vec2 aTexCoords;",
			"attribute vec4 aColor;",
			"varying vec2 v_texCoord;",
			"varying vec4 vColor;",
			"void main() {",
			"  gl_Position = uMvpMatrix * aPosition;",
			"  v_texCoord = aTexCoords;",
			"  vColor = aColor;",
			"}"
	});


	/**
	 * Multiplies the per-vertex colour into the texture sample; linked when hasColor is set,
	 * otherwise the plain texture shader below is used.
	 */
	private final String fragmentColorShaderSource = TextUtils.join("\n", new String[] {
			// fragment shader
			"precision lowp float;",
			"varying vec2 v_texCoord;",
			"varying vec4 vColor;",
			"uniform sampler2D u_Texture;",
			"void main() {",
			"  gl_FragColor = vColor * texture2D(u_Texture, v_texCoord);",
			"}"
	});

	private final String fragmentShaderSource = TextUtils.join("\n", new String[] {
			// fragment shader
			"precision lowp float;",
			"varying vec2 v_texCoord;",
			"varying vec4 vColor;",
			"uniform sampler2D u_Texture;",
			"void main() {",
			"  gl_FragColor = texture2D(u_Texture, v_texCoord);",
			"}"
	});

	Bitmap bitmap;

	/**
	 * Needs a current GL context. Throws GLException with the info log if linking fails; only
	 * after a successful link are locations read, the texture loaded, buffers allocated and the
	 * pool filled.
	 */
	public void createProgram(GL10 gl) {
		int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		GLES20.glShaderSource(vertexShader, vertexShaderSource);
		GLES20.glCompileShader(vertexShader);

		int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		if (hasColor) {
			GLES20.glShaderSource(fragmentShader, fragmentColorShaderSource);
		} else {
			GLES20.glShaderSource(fragmentShader, fragmentShaderSource);
		}
		GLES20.glCompileShader(fragmentShader);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			throw new GLException(linkStatus[0], "Unable to create shader program: "
					+ GLES20.glGetProgramInfoLog(program));
		}

		positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordAttrib = GLES20.glGetAttribLocation(program, "aTexCoords");
		if (hasColor) {
			colorAttrib = GLES20.glGetAttribLocation(program, "aColor");
		}

		textureUniform = GLES20.glGetUniformLocation(program, "u_Texture");
		mvpUniform = GLES20.glGetUniformLocation(program, "uMvpMatrix");

		textureId = loadTexture(gl);

		initBuffers();
		resetParticles();
	}


	protected final float[] projectionMatrix = new float[16];
	protected final float[] viewMatrix = new float[16];
	protected final float[] mvpMatrix = new float[16];


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GLES20.GL_NICEST);

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Additive blending: each particle adds its alpha-weighted colour to what is already
		// drawn, so overlaps brighten and draw order does not matter; depth testing is off for the
		// same reason.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);

		createProgram(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

		//projection matrix
		float aspect = ((float) width / (float) (height == 0 ? 1 : height));
		Matrix.frustumM(projectionMatrix, 0, -aspect, aspect, -1, 1, 1, 200);
		// The projection is a 90 degree perspective with near 1 and far 200; with the identity
		// view matrix only points with z between -1 and -200 are visible, so subclasses place
		// particles at negative z.
		Matrix.perspectiveM(projectionMatrix, 0, 90, aspect, 1, 200);

		//reset view matrix
		Matrix.setIdentityM(viewMatrix, 0);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (textureId > 0) {

			GLES20.glUseProgram(program);

			GLES20.glUniform1i(textureUniform, 0);
			// The MVP matrix is uploaded once per frame and shared by every particle.
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
			GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);

			GLES20.glEnableVertexAttribArray(positionAttrib);
			GLES20.glEnableVertexAttribArray(texCoordAttrib);

			vertexBuffer.position(0);
			texCoordBuffer.position(0);
			GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

			if (hasColor) {
				GLES20.glEnableVertexAttribArray(colorAttrib);
				colorBuffer.position(0);
				// A stride of 16 bytes is four packed floats, matching the layout fillColors
				// writes.
				GLES20.glVertexAttribPointer(colorAttrib, 4, GLES20.GL_FLOAT, false, 4 * 4, colorBuffer);
			}

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

			drawParticles(gl, vertexBuffer, texCoordBuffer);

			GLES20.glDisableVertexAttribArray(positionAttrib);
			GLES20.glDisableVertexAttribArray(texCoordAttrib);
			if (hasColor) GLES20.glDisableVertexAttribArray(colorAttrib);

			// Blocks until GL has executed every command of the frame.
			GLES20.glFinish();

		}

	}



	protected void drawParticles(GL10 gl, FloatBuffer vertexBuffer,FloatBuffer texCoordBuffer) {
		for (int i = 0; i < particleCount; i++) {
			// Slots whose alive flag is false are skipped.
			if (particles[i].alive) drawParticle(particles[i], i, vertexBuffer, texCoordBuffer);
		}
	}


	public void reloadTexture(GL10 gl) {
		// Deletes the previous texture first so reloading does not leak texture names.
		if (textureId > 0) GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
		textureId = loadTexture(gl);
	}


	/**
	 * Create OpenGL texture from the bitmap
	 */
	protected int loadTexture(GL10 gl) {
		// Returns -1 without a bitmap, which keeps onDrawFrame from drawing anything.
		if (bitmap == null)
			return -1;

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		// The new texture is still bound, so uploadBitmap fills it; failures there are swallowed
		// and the id is returned regardless.
		uploadBitmap(bitmap);

		return textures[0];
	}


	private void uploadBitmap(Bitmap bmp) {
		// A recycled bitmap, as after release, is skipped and the texture stays without an image.
		if ((bmp == null) || bmp.isRecycled()) return;
		try {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		} catch (Exception e) {
			// Suppress
		}
	}



	protected void fillQuad(float x, float y, float z, double angle, double w, double h, FloatBuffer vertex, FloatBuffer texel) {
		geometry.setBounds(x, y, w, h);   //rectangle bounds
		if (angle != 0) geometry.scale(angle, false); //apply rotation
		Segment s1 = geometry.getLeftTop();
		Segment s2 = geometry.getLeftBottom();

		// clear resets position to 0 so each quad overwrites the previous one; the buffers hold
		// exactly four vertices.
		texel.clear();
		vertex.clear();

		// Vertex order left-top start, left-bottom start, left-bottom end, left-top end zig-zags
		// across the quad as a triangle strip needs; v is 1 along the getLeftTop segment and 0
		// along getLeftBottom.
		texel.put(0); texel.put(1); vertex.put(s1.getStart().getX());    vertex.put(s1.getStart().getY());   vertex.put(z);  //vertex 1
		texel.put(0); texel.put(0); vertex.put(s2.getStart().getX());    vertex.put(s2.getStart().getY());   vertex.put(z);  //vertex 2
		texel.put(1); texel.put(1); vertex.put(s2.getEnd().getX());      vertex.put(s2.getEnd().getY());     vertex.put(z);  //vertex 4
		texel.put(1); texel.put(0); vertex.put(s1.getEnd().getX());      vertex.put(s1.getEnd().getY());     vertex.put(z);  //vertex 3
	}


	protected void fillColors(Particle p) {
		if (hasColor) {
			// The same colour on all four vertices tints the whole quad uniformly with the
			// particle's colour and alpha.
			colorBuffer.clear();
			colorBuffer.put(p.red); colorBuffer.put(p.green); colorBuffer.put(p.blue); colorBuffer.put(p.alpha);  //vertex 1
			colorBuffer.put(p.red); colorBuffer.put(p.green); colorBuffer.put(p.blue); colorBuffer.put(p.alpha);  //vertex 2
			colorBuffer.put(p.red); colorBuffer.put(p.green); colorBuffer.put(p.blue); colorBuffer.put(p.alpha);  //vertex 4
			colorBuffer.put(p.red); colorBuffer.put(p.green); colorBuffer.put(p.blue); colorBuffer.put(p.alpha);  //vertex 3
		}
	}


	protected void fillParticleBuffers(Particle p, FloatBuffer vertexBuffer,FloatBuffer texCoordBuffer) {
		fillQuad(p.x, p.y, p.z, p.angle, p.size, p.height, vertexBuffer, texCoordBuffer);
		fillColors(p);
	}


	/**
	 * Draws with the current buffer contents, then advances one step; a particle whose life fell
	 * below zero is reinitialised in place with fast set, so resetPosition picks its new start.
	 */
	protected void drawParticle(Particle p, int index, FloatBuffer vertexBuffer,FloatBuffer texCoordBuffer) {
		fillParticleBuffers(p, vertexBuffer, texCoordBuffer);
		Matrix.setIdentityM(viewMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		updateParticle(p, index, 1);
		if (p.life < 0) initParticle(p, index, true); //reset particle if life < 0
	}



	public void release() {
		// After recycling, a later reloadTexture produces a texture without an image.
		if (bitmap != null) bitmap.recycle();
	}


}
