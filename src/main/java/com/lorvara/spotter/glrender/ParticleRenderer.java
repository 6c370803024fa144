package com.lorvara.spotter.glrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.lorvara.spotter.datacenter.DownloadJobInfo;
import com.lorvara.spotter.datacenter.ParticleConfig;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.TextureInfo;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class ParticleRenderer implements GLSurfaceView.Renderer {
    static public String TAG = "Render";

    // Reference size of the particle coordinate system
    private final int refWidth = 384;
    private final int refHeight = 544;

    // Shader program and attribute/uniform locations
    private int program;
    int aPositionLoc;
    int aTexCoordsLoc;
    int aColorLoc;
    int uTextureLoc;
    int uMvpLoc;

    // GPU buffers for particle quad rendering (4 vertices per particle)
    private FloatBuffer vertexBuffer;   // 4 vertices x 3 floats (x,y,z)
    private FloatBuffer texCoordBuffer; // 4 vertices x 2 floats (u,v)
    private FloatBuffer colorBuffer;    // 4 vertices x 4 floats (r,g,b,a)

    // Shader source code: vertex, colored fragment, and plain fragment
    private final String vertexShaderSource = TextUtils.join("\n", new String[]{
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

    private final String fragmentShaderColored = TextUtils.join("\n", new String[]{
            "precision lowp float;",
            "varying vec2 v_texCoord;",
            "varying vec4 vColor;",
            "uniform sampler2D u_Texture;",
            "void main() {",
            "  gl_FragColor = vColor * texture2D(u_Texture, v_texCoord);",
            "}"
    });

    private final String fragmentShaderPlain = TextUtils.join("\n", new String[]{
            "precision lowp float;",
            "varying vec2 v_texCoord;",
            "varying vec4 vColor;",
            "uniform sampler2D u_Texture;",
            "void main() {",
            "  gl_FragColor = texture2D(u_Texture, v_texCoord);",
            "}"
    });

    // Projection and model-view-projection matrices (4x4)
    protected final float[] projectionMatrix = new float[16];
    protected final float[] modelMatrix = new float[16];
    protected final float[] mvpMatrix = new float[16];

    // Particle pool array
    private Particle[] particles;

    // Far clipping plane of the frustum
    private final int farClip = 400;
    protected float[][] path;               // Color ramp keyframes: [r,g,b,a,time]
    long lastFrameTime;
    double frameDelta;                       // Seconds since last frame
    protected int spawnCount = 100;         // Upper bound of the random warm-up steps per particle
    double aspectRatio;                      // Height/width ratio for texture quad
    private Random random = new Random();
    Bitmap bitmap;
    ParticleConfig config;
    boolean colorEnabled = true;            // Whether to render with vertex colors
    int textureId;                           // GL texture handle
    com.lorvara.util.RectBounds quadBuilder;    // Reusable helper for building particle quads
    boolean ready;
    TextureInfo item;                        // Optional texture info for remote server resolution
    private int particleCount;               // Pool size (max concurrent particles)

    public ParticleRenderer() {
    }

    public ParticleRenderer(Context context, TextureInfo item) {
        this.item = item;
        loadConfigFromSource(context);
    }

    /**
     * Apply a loaded ParticleConfig: parse color ramps, resolve texture URL,
     * and download/load the texture bitmap asynchronously.
     */
    void applyConfig(ParticleConfig config) {
        this.config = config;
        if (this.config != null) {
            String url = null;

            // Parse color ramp keyframes from the config
            if (StringUtil.isNotEmpty(this.config.getColorRamps())) {
                path = this.config.parseColorRamps();
            }

            if(item != null && StringUtil.isNotEmpty(item.getTexture())) {
                // Resolve texture URL from remote server
                url = RemoteServer.getInstance().resolveOriginalUrl(item.getTexture());
            }
            else if(StringUtil.isNotEmpty(this.config.getTextureFileName())){
                // Use bundled drawable resource as fallback
                String targetImageName = this.config.getTextureFileName().replace(".png", "").replace(".PNG", "");
                try {
                    java.lang.reflect.Field field = com.lorvara.spotter.R.drawable.class.getDeclaredField(targetImageName);
                    int resId = field.getInt(null);
                    url = "drawable://" + resId;
                } catch (Exception e) {
                    // No matching drawable for this particle texture
                }
            }

            try {
                // Load the texture bitmap on a background thread
                final String imageUrl = url;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Use ImageLoader to fetch/cache the bitmap
                        bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
                        if(bitmap != null) {
                            // Compute quad aspect ratio from the actual texture dimensions
                            aspectRatio = bitmap.getHeight() / (double)bitmap.getWidth();
                            // Allocate the particle pool and set the warm-up bound
                            // based on particle lifespan
                            setParticleCount(ParticleRenderer.this.config.getMaxParticles());
                            setSpawnCount((int)(ParticleRenderer.this.config.getParticleLifespan() * 60));
                            initParticles();
                            ready = true;
                            lastFrameTime = System.currentTimeMillis();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            ready = false;
        }
    }

    /**
     * Background-thread config loader that resolves plist files from three
     * possible sources: HTTP (remote server), "raw://" (Android raw resources),
     * or local filesystem. Parses the plist, creates the ParticleConfig,
     * and applies it on completion.
     */
    private void loadConfigFromSource(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                if(item != null) {
                    String plistFile = RemoteServer.getInstance().resolveHostUrl(item.getPlist());
                    if(plistFile != null) {
                        JSONObject plist = null;
                        if(plistFile.startsWith("http")) {
                            // Remote plist: download to cache, then parse
                            final String targetFile = item.getPlistKey();

                            File externalCacheDir = context.getExternalCacheDir();
                            File cacheDir = externalCacheDir != null ? externalCacheDir : context.getCacheDir();

                            final File downloadDir = new File(cacheDir + "/download");
                            DownloadJobInfo job = new DownloadJobInfo(downloadDir.getPath(), targetFile, plistFile, new DownloadJobInfo.DownloadJobListener() {
                                @Override
                                public void onStart(DownloadJobInfo job, String dataPath) {
                                }

                                @Override
                                public void onFinish(DownloadJobInfo job, String dataPath) {
                                    PlistParser parser = new PlistParser();
                                    JSONObject plist = parser.parseFile(new File(downloadDir.getPath() + "/" + targetFile));
                                    if(plist != null) {
                                        ParticleConfig config = new ParticleConfig();
                                        config.parse(plist);
                                        applyConfig(config);
                                    }
                                }

                                @Override
                                public void onStatusChanged(DownloadJobInfo job, String dataPath) {
                                }
                            });
                            job.start();
                        }
                        else if(plistFile.startsWith("raw://")) {
                            // Plist stored in Android raw resources
                            PlistParser parser = new PlistParser();
                            try {
                                plist = parser.parseStream(context.getResources().openRawResource(com.lorvara.util.FormatUtil.parseInt(plistFile.replace("raw://", ""))));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            // Local filesystem plist parsing
                            final File targetFile = new File(plistFile);
                            PlistParser parser = new PlistParser();
                            plist = parser.parseFile(targetFile);
                        }

                        if(plist != null) {
                            // Successfully parsed: create config and apply it
                            ParticleConfig config = new ParticleConfig();
                            config.parse(plist);
                            applyConfig(config);
                        }
                    }
                }
            }
        } ).start();

    }

    /**
     * Resize the particle pool to hold the given maximum particle count.
     */
    public void setParticleCount(int particleCount) {
        this.particleCount = particleCount;
        particles = new Particle[this.particleCount];
    }

    /**
     * Set the upper bound of the random warm-up steps used during initialization.
     */
    public void setSpawnCount(int spawnCount){
        this.spawnCount = spawnCount;
    }

    /**
     * Allocate GPU-accessible float buffers for vertex positions (4 verts × 3 floats),
     * texture coordinates (4 verts × 2 floats), and vertex colors (4 verts × 4 floats).
     */
    public void initBuffers() {
        // 4 vertices × 3 floats (x,y,z) × 4 bytes = 48 bytes
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(4 * 3 * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexBytes.asFloatBuffer();
        vertexBuffer.position(0);

        // 4 vertices × 2 floats (u,v) × 4 bytes = 32 bytes
        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(4 * 2 * 4);
        texCoordBytes.order(ByteOrder.nativeOrder());
        texCoordBuffer = texCoordBytes.asFloatBuffer();
        texCoordBuffer.position(0);

        // 4 vertices × 4 floats (r,g,b,a) × 4 bytes = 64 bytes
        if(colorEnabled) {
            ByteBuffer colorBytes = ByteBuffer.allocateDirect(4 * 4 * 4);
            colorBytes.order(ByteOrder.nativeOrder());
            colorBuffer = colorBytes.asFloatBuffer();
            colorBuffer.position(0);
        }

        quadBuilder = new com.lorvara.util.RectBounds();
    }

    // ---- Random helper methods ----

    public double randomRange(double range) {
        return 2 * range * (Math.random() - 0.5);
    }

    public int randomInt(int range){
        return range <= 0 ? 0 : Math.abs(random.nextInt(range));
    }

    public float randomFloat(double base, double range)
    {
        return (float)(base + (randomRange(range)));
    }

    public float randomFloatClamped(double base, double range)
    {
        float value = (float)(base + (randomRange(range)));
        return value < 0 ? 0 : (value > 1 ? 1 : value);
    }

    double toRadians(double degrees) {
        return Math.PI * degrees / 180;
    }

    /**
     * Create and initialize all particles in the pool, each with a random
     * lifetime position so they don't all spawn at once.
     */
    private void initParticles() {
        if(particles != null) {
            frameDelta = 1.0 / 60;
            for (int i = 0; i < particleCount; i++) {
                particles[i] = createParticle(i);
                // Simulate advancing to a random point in its lifetime
                updateParticle(particles[i], i, randomInt(spawnCount));
            }
        }
    }

    public Particle createParticle(int index)
    {
        Particle p = new Particle();
        resetParticle(p, index, false);
        return p;
    }

    /**
     * Reset a particle to a new active state: generate random lifetime, size,
     * color, position and velocity.
     */
    public Particle resetParticle(Particle p, int i, boolean respawn)
    {
        p.active = true;
        initLifetime(p);
        initSize(p, i);
        initPhysics(p, i);

        if(respawn)
            resetPosition(p);
        else
            placeParticle(p, i);

        initVelocityAt(p, i);

        onResetParticleAt(p, i);

        return p;
    }

    // Generate random particle lifetime with configurable variance
    protected void initLifetime(Particle p)
    {
        p.life = (float)(config.getParticleLifespan() + randomRange(config.getParticleLifespanVariance()));
    }

    /**
     * Generate random start color (RGBA) with variance, compute finish color,
     * and calculate per-second color deltas for linear interpolation over the
     * particle's lifetime.
     */
    protected void initPhysics(Particle particle, int i)
    {
        particle.red = randomFloatClamped(config.getStartColorRed(), config.getStartColorVarianceRed());
        particle.green = randomFloatClamped(config.getStartColorGreen(), config.getStartColorVarianceGreen());
        particle.blue = randomFloatClamped(config.getStartColorBlue(), config.getStartColorVarianceBlue());
        particle.alpha = randomFloatClamped(config.getStartColorAlpha(), config.getStartColorVarianceAlpha());

        float endRed = randomFloatClamped(config.getFinishColorRed(), config.getFinishColorVarianceRed());
        float endGreen = randomFloatClamped(config.getFinishColorGreen(), config.getFinishColorVarianceGreen());
        float endBlue = randomFloatClamped(config.getFinishColorBlue(), config.getFinishColorVarianceBlue());
        float endAlpha = randomFloatClamped(config.getFinishColorAlpha(), config.getFinishColorVarianceAlpha());

        particle.redDelta = (endRed - particle.red) / particle.life;
        particle.greenDelta = (endGreen - particle.green) / particle.life;
        particle.blueDelta = (endBlue - particle.blue) / particle.life;
        particle.alphaDelta = (endAlpha - particle.alpha) / particle.life;
    }

    protected void onResetParticle(Particle p) {
    }

    protected void onResetParticleAt(Particle p, int i)
    {
        onResetParticle(p);
    }

    protected void placeParticle(Particle p, int i)
    {
        initPosition(p);
    }

    protected void initPosition(Particle p)
    {
        p.x = randomFloat(config.getSourcePositionX(), config.getSourcePositionVarianceX()) - refWidth / 2;
        p.y = randomFloat(config.getSourcePositionY(), config.getSourcePositionVarianceY()) - refHeight / 2;
        p.z = -(refWidth / 2);
        p.rotation = randomFloat(config.getRotationStart(), config.getRotationStartVariance());
    }

    protected void resetPosition(Particle p)
    {
        initPosition(p);
    }

    protected void initVelocityAt(Particle p, int i)
    {
        initVelocity(p);
    }

    /**
     * Generate initial velocity vector from speed, angle, and variance settings.
     * Also computes radial and tangential acceleration, gravity, and rotation speed.
     */
    protected void initVelocity(Particle p)
    {
        p.gravityX = (float)config.getGravityX();
        p.gravityY = (float)config.getGravityY();

        p.radialAccel = randomFloat(config.getRadialAcceleration(), config.getRadialAccelVariance());
        p.tangentialAccel = randomFloat(config.getTangentialAcceleration(), config.getTangentialAccelVariance());

        double angle = toRadians(config.getAngle() + randomRange(config.getAngleVariance()));
        com.lorvara.util.Coordinate dir = new com.lorvara.util.Coordinate(Math.cos(angle), Math.sin(angle));
        double speed = config.getSpeed() + randomRange(config.getSpeedVariance());

        dir.scale(speed);
        p.vx = dir.getX();
        p.vy = dir.getY();

        p.spin = ((randomFloat(config.getRotationEnd(), config.getRotationEndVariance()) - p.rotation) / p.life);
    }

    /**
     * Initialize particle size from start size, maintain a constant aspect ratio
     * (drawSize), and compute the size delta for interpolation if the finish size is positive.
     */
    protected void initSize(Particle p, int i)
    {
        p.size = randomFloat(config.getStartParticleSize(), config.getStartParticleSizeVariance());
        p.drawSize = (float)(aspectRatio * p.size);
        if(config.getFinishParticleSize() > 0){
            float endSize = randomFloat(config.getFinishParticleSize(), config.getFinishParticleSizeVariance());
            p.sizeDelta = (endSize - p.size) / p.life;
        }
    }

    // Apply per-frame size change to the particle's current size
    public void updateSize(Particle p){
        p.size += p.sizeDelta * frameDelta;
        p.drawSize = (float) (aspectRatio * p.size);
    }

    /**
     * Interpolate the particle's color along the config's color ramp path
     * (if present), or apply the pre-computed linear deltas. The color ramp
     * is a multi-keyframe gradient [r,g,b,a,time] defining custom color
     * transitions over the particle's lifetime.
     */
    public void applyPath(Particle p)
    {
        if(path != null && path.length > 0)
            interpolatePath(p, (float)(1 - p.life / config.getParticleLifespan()), path);
        else {
            p.red += p.redDelta * frameDelta;
            p.green += p.greenDelta * frameDelta;
            p.blue += p.blueDelta * frameDelta;
            p.alpha += p.alphaDelta * frameDelta;
        }
    }

    /**
     * Advance a particle's simulation by one or more time steps.
     * Updates position, velocity, rotation, size, and color each tick.
     * Uses radial + tangential acceleration with gravity for natural motion.
     */
    public void updateParticle(Particle particle, int i, int count) {
        if(particle != null && count > 0) {
            double offsetX = particle.x + refWidth / 2.0;
            double offsetY = particle.y + refHeight / 2.0;

            com.lorvara.util.Coordinate radial = new com.lorvara.util.Coordinate(offsetX, offsetY);
            radial.normalize();

            // Tangential direction: the normalized radial vector with swapped components
            com.lorvara.util.Coordinate tangential = new com.lorvara.util.Coordinate(radial.y, radial.x);

            radial.scale(particle.radialAccel);

            tangential.x *= -particle.tangentialAccel;
            tangential.y *= particle.tangentialAccel;

            com.lorvara.util.Coordinate combined = new com.lorvara.util.Coordinate(radial.x + tangential.x + particle.gravityX,
                    radial.y + tangential.y + particle.gravityY);

            combined.scale(frameDelta);
            particle.vx += combined.x;
            particle.vy += combined.y;

            particle.x += particle.vx * frameDelta;
            particle.y += particle.vy * frameDelta;
            particle.rotation += particle.spin * frameDelta;

            particle.life -= frameDelta;
            applyPath(particle);
            updateSize(particle);

            if(count > 1) {
                int time = count - 1;
                if(time > 0) {
                    for(int n = time; n > 0; n--)
                        updateParticle(particle, i, 1);
                }
            }
        }
    }

    // Write particle color to the color buffer (same color for all 4 vertices)
    public void fillColor(Particle particle) {
        if(colorEnabled) {
            colorBuffer.clear();

            colorBuffer.put(particle.red);
            colorBuffer.put(particle.green);
            colorBuffer.put(particle.blue);
            colorBuffer.put(particle.alpha);

            colorBuffer.put(particle.red);
            colorBuffer.put(particle.green);
            colorBuffer.put(particle.blue);
            colorBuffer.put(particle.alpha);

            colorBuffer.put(particle.red);
            colorBuffer.put(particle.green);
            colorBuffer.put(particle.blue);
            colorBuffer.put(particle.alpha);

            colorBuffer.put(particle.red);
            colorBuffer.put(particle.green);
            colorBuffer.put(particle.blue);
            colorBuffer.put(particle.alpha);
        }
    }

    /**
     * Build the quadrilateral geometry for a particle (vertices + texcoords)
     * and fill in its vertex color.
     */
    protected void fillParticle(Particle p, FloatBuffer vBuffer, FloatBuffer tBuffer)
    {
        fillQuad(p.x, p.y, p.z, p.rotation, p.size, p.drawSize, vBuffer, tBuffer);
        fillColor(p);
    }

    /**
     * Linear color interpolation between keyframes in a color ramp path.
     * Finds the two bracketing keyframes that surround the normalized time
     * t (0-1), then linearly interpolates RGBA components between them.
     * Each keyframe in the path is a float[5]: {r, g, b, a, time}.
     */
    public static void interpolatePath(Particle p, float startTime, float[][] path) {
        if(path == null || path.length < 0 || path[0].length < 5)
            return;

        // Find the keyframe where the particle's time is <= the path step's time
        int targetIndex = 0;
        while(targetIndex < path.length) {
            if(path[targetIndex][4] >= startTime)
                break;

            targetIndex++;
        }

        // No such keyframe: hold the last one
        if(targetIndex >= path.length)
            targetIndex = path.length - 1;
        if(targetIndex <= 0 || startTime > path[targetIndex][4]) {
            // At start or end of path: use the keyframe's color directly
            p.red = path[targetIndex][0];
            p.green = path[targetIndex][1];
            p.blue = path[targetIndex][2];
            p.alpha = path[targetIndex][3];
            return;
        }

        // Interpolation delta between surrounding keyframes (r, g, b, a, time)
        float[] delta = new float[] {
                path[targetIndex][0] - path[targetIndex - 1][0],
                path[targetIndex][1] - path[targetIndex - 1][1],
                path[targetIndex][2] - path[targetIndex - 1][2],
                path[targetIndex][3] - path[targetIndex - 1][3],
                path[targetIndex][4] - path[targetIndex - 1][4]
        };

        // Normalized interpolation factor (0-1) between the two keyframes
        float factor = (startTime - path[targetIndex - 1][4]) / delta[4];
        p.red = path[targetIndex - 1][0] + (factor * delta[0]);
        p.green = path[targetIndex - 1][1] + (factor * delta[1]);
        p.blue = path[targetIndex - 1][2] + (factor * delta[2]);
        p.alpha = path[targetIndex - 1][3] + (factor * delta[3]);
    }

    /**
     * Compile vertex + fragment shaders, link the program, and get
     * attribute locations for positions, texture coordinates, color,
     * texture sampler, and MVP matrix uniform.
     */
    public void initShaders(GL10 gl) {
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShader, vertexShaderSource);
        GLES20.glCompileShader(vertexShader);

        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        // Use the colored fragment shader for particles with vertex colors
        if(colorEnabled)
            GLES20.glShaderSource(fragmentShader, fragmentShaderColored);
        else
            GLES20.glShaderSource(fragmentShader, fragmentShaderPlain);
        GLES20.glCompileShader(fragmentShader);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            throw new GLException(linkStatus[0], "Unable to create shader program: " + GLES20.glGetProgramInfoLog(program));
        }

        // Retrieve attribute and uniform locations for reuse
        aPositionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoordsLoc = GLES20.glGetAttribLocation(program, "aTexCoords");
        if(colorEnabled)
            aColorLoc = GLES20.glGetAttribLocation(program, "aColor");
        uTextureLoc = GLES20.glGetUniformLocation(program, "u_Texture");
        uMvpLoc = GLES20.glGetUniformLocation(program, "uMvpMatrix");

        textureId = loadTexture(gl);
        initBuffers();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Clear to fully transparent so only particles are visible
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GLES20.GL_NICEST);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Enable additive alpha blending (src * src_alpha + dst)
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);

        initShaders(gl);
    }

    // Build a perspective frustum scaled by the aspect ratio with identity model matrix
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        float ratio = width > 0 ? (float) height / width : 1;
        Matrix.frustumM(projectionMatrix, 0, -1, 1, -ratio, ratio, 1, farClip);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(ready) {
            if(config != null)
                GLES20.glBlendFunc(config.getBlendFuncSource(), config.getBlendFuncDestination());
            if(textureId <= 0)
                reloadTexture(gl);

            GLES20.glUseProgram(program);

            GLES20.glUniform1i(uTextureLoc, 0);
            GLES20.glUniformMatrix4fv(uMvpLoc, 1, false, mvpMatrix, 0);

            // Enable and bind attribute arrays
            GLES20.glEnableVertexAttribArray(aPositionLoc);
            GLES20.glEnableVertexAttribArray(aTexCoordsLoc);

            vertexBuffer.position(0);
            texCoordBuffer.position(0);

            GLES20.glVertexAttribPointer(aPositionLoc, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glVertexAttribPointer(aTexCoordsLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

            if (colorEnabled) {
                GLES20.glEnableVertexAttribArray(aColorLoc);
                colorBuffer.position(0);
                GLES20.glVertexAttribPointer(aColorLoc, 4, GLES20.GL_FLOAT, false, 4 * 4, colorBuffer);
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            drawParticles(gl, vertexBuffer, texCoordBuffer);

            // Disable the vertex attribute arrays again
            GLES20.glDisableVertexAttribArray(aPositionLoc);
            GLES20.glDisableVertexAttribArray(aTexCoordsLoc);
            if (colorEnabled) {
                GLES20.glDisableVertexAttribArray(aColorLoc);
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glFinish();
        }
    }

    protected void drawParticles(GL10 gl, FloatBuffer vertices, FloatBuffer texCoords) {
        if(ready && particles != null) {
            long now = System.currentTimeMillis();
            // Calculate the real elapsed time (in seconds) since last frame
            frameDelta = (now - lastFrameTime) / 1000.0;
            lastFrameTime = System.currentTimeMillis();
            for (int i = 0; i < particleCount; i++) {
                if(particles[i] != null) {
                    if(particles[i].active)
                        drawParticle(particles[i], i, vertices, texCoords);
                }
            }
        }
    }

    public void reloadTexture(GL10 gl)
    {
        textureId = loadTexture(gl);
    }

    protected int loadTexture(GL10 gl){
        int currentTextureId = 0;

        // Generate and configure a GL texture with linear filtering
        if(bitmap != null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            currentTextureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTextureId);

            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

            uploadBitmap(bitmap);
        }

        return currentTextureId;
    }

    // Upload the bitmap to the currently bound texture target
    private void uploadBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            try {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
            } catch (Exception ex) {
                // Upload failures are ignored
            }
        }
    }

    /**
     * Construct a quadrilateral for a particle, drawn as a triangle strip.
     * Uses RectBounds to compute the four corners from the particle's size,
     * rotated by the particle's rotation angle, and centered at
     * the particle's position. The texture coordinates map the bitmap to
     * the quad (top-left = (0,1), bottom-right = (1,0)).
     */
    protected void fillQuad(float x, float y, float z, double rotation, double scaleX, double scaleY, FloatBuffer v, FloatBuffer t) {

        quadBuilder.setCenteredBounds(x, y, scaleX, scaleY);

        if (rotation != 0) {
            quadBuilder.scale(rotation, false);
        }

        com.lorvara.util.Segment segment1 = quadBuilder.getLeftTop();
        com.lorvara.util.Segment segment2 = quadBuilder.getLeftBottom();

        t.clear();
        v.clear();

        t.put(0.0f);
        t.put(1.0f);
        v.put(segment1.getStart().getX());
        v.put(segment1.getStart().getY());
        v.put(z);

        t.put(0.0f);
        t.put(0.0f);
        v.put(segment2.getStart().getX());
        v.put(segment2.getStart().getY());
        v.put(z);

        t.put(1.0f);
        t.put(1.0f);
        v.put(segment2.getEnd().getX());
        v.put(segment2.getEnd().getY());
        v.put(z);

        t.put(1.0f);
        t.put(0.0f);
        v.put(segment1.getEnd().getX());
        v.put(segment1.getEnd().getY());
        v.put(z);
    }

    // Render a single particle: fill quad and color, draw, update it,
    // and reset if its lifetime has expired.
    protected void drawParticle(Particle particle, int i, FloatBuffer vertices, FloatBuffer texCoords) {
        fillParticle(particle, vertices, texCoords);

        // Apply the MVP transformation matrix
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        // Draw the particle quad as a 4-vertex triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        updateParticle(particle, i, 1);

        if (particle.life < 0) {
            resetParticle(particle, i, true);
        }
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
