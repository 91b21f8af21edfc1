/*
 * Runs every piece of GL work on one handler thread, which renders the instrument windows into the
 * encoder's input surface. The constructor starts that thread and waits on it to set up EGL
 * against host.inputSurface and to apply the first layout. updateLayout waits on the same thread
 * to swap in new per-window vertex data and any source surface the new layout needs. scheduleFrame
 * posts frameRunnable at no more than one per fps interval, and close waits for a teardown task on
 * the thread before quitting it.
 */
package app.instrument;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.elreto.diplus.display.InstrumentProjectionConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Composes the instrument stream: the shared display (left) and this app's own display (right)
 * each render into a SurfaceTexture; every window of the layout is cut out of its display and
 * drawn with rounded corners into the encoder's input surface. All GL work runs on one thread
 * (handler); errors go to the encoder, whose owner checks them.
 */
public final class RoundedVideoRenderer implements AutoCloseable {
    /**
     * Size of each source display in pixels; window rectangles are in these units and are divided
     * by them to get texture coordinates.
     */
    private static final int DISPLAY_WIDTH = 1920;
    private static final int DISPLAY_HEIGHT = 720;
    /**
     * EGL attribute key, set to 1 in setUp so the chosen config can render into a surface that
     * feeds a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "uniform vec2 uSize;\n"
            + "attribute vec2 aPosition;\n"
            + "attribute vec2 aUv;\n"
            + "varying vec2 vUv;\n"
            + "varying vec2 vPixel;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "  vUv = (uTexMatrix * vec4(aUv, 0.0, 1.0)).xy;\n"
            + "  vPixel = (aPosition * 0.5 + 0.5) * uSize;\n"
            + "}\n";

    /**
     * Signed distance to a rounded rectangle of size uSize, fading alpha over about one pixel;
     * e.g. uSize 400x200, radius 20, pixel (0,0): q=(200,100)-(180,80)=(20,20), d≈28.3-20=8.3,
     * alpha 0, so the corner is cut, while the centre gives d=-20 and alpha 1.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform vec2 uSize;\n"
            + "uniform float uRadius;\n"
            + "varying vec2 vUv;\n"
            + "varying vec2 vPixel;\n"
            + "void main() {\n"
            + "  vec2 q = abs(vPixel - uSize * 0.5) - (uSize * 0.5 - vec2(uRadius));\n"
            + "  float d = length(max(q, 0.0)) - uRadius;\n"
            + "  float alpha = clamp(0.5 - d, 0.0, 1.0);\n"
            + "  gl_FragColor = texture2D(uTexture, vUv) * alpha;\n"
            + "}\n";

    /** One source display: its texture, the SurfaceTexture fed by the display and the latest transform. */
    public static final class TextureTarget {
        public int texture;
        public SurfaceTexture surfaceTexture;
        public Surface surface;
        public final float[] matrix = new float[16];
        public volatile boolean ready;
    }

    public final H264Encoder host;
    public final InstrumentProjectionConfig instrumentConfig;
    public final HandlerThread thread = new HandlerThread("instrument-gl");
    public final Handler handler;
    /**
     * One shared instance is posted for every frame, so frameScheduled is what keeps at most one
     * frame queued.
     */
    public final RenderTask frameRunnable = new RenderTask(this, 0);
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public int program;
    public int positionAttr, uvAttr, textureUniform, matrixUniform, sizeUniform, radiusUniform;
    /**
     * Written last in applyLayout, after vertexBuffers, so a reader that sees the new layout also
     * sees its buffers.
     */
    public volatile FrameLayoutData layout;
    /**
     * One quad per window, in the same order as layout.flags; empty until the first layout is
     * applied.
     */
    public FloatBuffer[] vertexBuffers = new FloatBuffer[0];
    public TextureTarget leftTarget, rightTarget;
    public volatile Surface leftSurface, rightSurface;
    public volatile boolean closed;
    public volatile boolean frameScheduled;
    /**
     * System.nanoTime base that scheduleFrame measures the next frame's delay from.
     */
    public long lastFrameTime;

    public RoundedVideoRenderer(H264Encoder host, InstrumentProjectionConfig config, FrameLayoutData layout) throws Exception {
        this.host = host;
        this.instrumentConfig = config;
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            runOnGlThread(() -> {
                setUp();
                applyLayout(layout);
                return null;
            });
        } catch (Exception e) {
            // Closing before rethrowing releases the already started thread and whatever setUp
            // created before it failed.
            close();
            throw e;
        }
    }

    public static void require(String message, boolean ok) {
        // eglGetError reports the last EGL error of the calling thread, so this is meaningful only
        // on the GL thread right after the failing call.
        if (!ok) throw new IllegalStateException(message + " (EGL 0x" + Integer.toHexString(EGL14.eglGetError()) + ")");
    }

    public static void releaseTarget(TextureTarget target) {
        if (target == null) return;
        target.ready = false;
        // Deleting a texture needs the GL context to be current, so this runs on the GL thread.
        if (target.texture != 0) GLES20.glDeleteTextures(1, new int[]{target.texture}, 0);
        target.texture = 0;
        if (target.surface != null) target.surface.release();
        if (target.surfaceTexture != null) target.surfaceTexture.release();
    }

    /** Switches to a new layout; surfaces a new layout needs exist when this returns. */
    public void updateLayout(FrameLayoutData next) throws Exception {
        runOnGlThread(() -> {
            applyLayout(next);
            return null;
        });
    }

    /** Draws at most one frame per frame interval of the stream. */
    public void scheduleFrame() {
        // Calls made while a frame is already queued, or after close, are dropped.
        if (closed || frameScheduled) return;
        frameScheduled = true;
        long intervalNanos = 1_000_000_000L / Math.max(1, instrumentConfig.fps);
        // Example at fps 30: interval 33,333,333 ns; if the last frame was 10 ms ago the wait is
        // about 23 ms, and a late frame gives 0. An fps of 0 is treated as 1, giving a one-second
        // interval.
        long waitMs = Math.max(0L, (lastFrameTime + intervalNanos - System.nanoTime()) / 1_000_000L);
        handler.postDelayed(frameRunnable, waitMs);
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        try {
            runOnGlThread(() -> {
                new RenderTask(this, 1).run();
                return null;
            });
        } catch (Exception ignored) {
            // the GL thread is gone already
        }
        thread.quitSafely();
    }

    /**
     * Blocks the caller until the work has run; a failure inside it surfaces from get as an
     * ExecutionException. This must not be called from the GL thread itself, since get would then
     * wait on the thread that has to run the task.
     */
    private <T> T runOnGlThread(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        // Handler.post returns false once the looper is quitting, so work after shutdown fails
        // fast instead of waiting forever.
        if (!handler.post(task)) throw new IllegalStateException("GPU线程已结束");
        return task.get();
    }

    private void setUp() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        require("无法取得EGL显示", display != EGL14.EGL_NO_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        require("EGL初始化失败", EGL14.eglInitialize(display, version, 0, version, 1));
        // Asks for RGBA 8888, OpenGL ES 2 and recordable output; only the first matching config is
        // taken.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] found = new int[1];
        require("没有可用的EGL配置", EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, found, 0) && found[0] > 0);
        eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        require("无法创建GPU上下文", eglContext != EGL14.EGL_NO_CONTEXT);
        // The EGL surface draws straight into the encoder's input Surface, so each swap hands one
        // frame to the encoder.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], host.inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        require("无法创建编码输出", eglSurface != EGL14.EGL_NO_SURFACE);
        // Binds the context to this thread; every later GL call must come from this same thread.
        require("GPU上下文失效", EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext));
        program = linkProgram();
        positionAttr = GLES20.glGetAttribLocation(program, "aPosition");
        uvAttr = GLES20.glGetAttribLocation(program, "aUv");
        textureUniform = GLES20.glGetUniformLocation(program, "uTexture");
        matrixUniform = GLES20.glGetUniformLocation(program, "uTexMatrix");
        sizeUniform = GLES20.glGetUniformLocation(program, "uSize");
        radiusUniform = GLES20.glGetUniformLocation(program, "uRadius");
    }

    private void applyLayout(FrameLayoutData next) {
        boolean needLeft = false, needRight = false;
        boolean[] flags = next.flags;
        int[] source = next.source;
        FloatBuffer[] buffers = new FloatBuffer[flags.length];
        for (int i = 0; i < flags.length; i++) {
            // true flags a window cut from the left display, false one from the right, so a layout
            // with no false entries never creates the right target.
            if (flags[i]) needLeft = true;
            else needRight = true;
            buffers[i] = windowVertices(source, i * 5);
        }
        // Targets are created only on first need and are kept when a later layout no longer uses
        // them.
        if (needLeft && leftTarget == null) {
            leftTarget = createTarget();
            leftSurface = leftTarget.surface;
        }
        if (needRight && rightTarget == null) {
            rightTarget = createTarget();
            rightSurface = rightTarget.surface;
        }
        vertexBuffers = buffers;
        layout = next;
        // A layout change asks for a new frame so the stream shows the new arrangement without
        // waiting for source frames.
        scheduleFrame();
    }

    /** A full-viewport quad sampling the window's rectangle of its 1920x720 source display. */
    private static FloatBuffer windowVertices(int[] source, int at) {
        // Example: window x=960, y=0, w=480, h=360 gives u 0.5 to 0.75 and v 1.0 at the top to 0.5
        // at the bottom; v is flipped because texture v grows upward while window rows grow
        // downward.
        float u0 = source[at] / (float) DISPLAY_WIDTH;
        float u1 = (source[at] + source[at + 2]) / (float) DISPLAY_WIDTH;
        float vTop = 1f - source[at + 1] / (float) DISPLAY_HEIGHT;
        float vBottom = 1f - (source[at + 1] + source[at + 3]) / (float) DISPLAY_HEIGHT;
        float[] data = {
                -1f, -1f, u0, vBottom,
                1f, -1f, u1, vBottom,
                -1f, 1f, u0, vTop,
                1f, 1f, u1, vTop};
        // A direct buffer in native order is used because GL reads vertex data from native memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    private TextureTarget createTarget() {
        TextureTarget target = new TextureTarget();
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        target.texture = texture[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, target.texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External OES textures accept only clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        target.surfaceTexture = new SurfaceTexture(target.texture);
        // Fixes the buffer size the display's producer renders at, matching the 1920x720 units
        // used for the window rectangles.
        target.surfaceTexture.setDefaultBufferSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
        // Passing handler makes frame-available callbacks run on the GL thread, where updating the
        // texture is allowed.
        target.surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this, target), handler);
        target.surface = new Surface(target.surfaceTexture);
        return target;
    }

    private static int linkProgram() {
        return linkProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** Compiles and links a program from the two shader sources; throws with the GL log on failure. */
    public static int linkProgram(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int linked = GLES20.glCreateProgram();
        GLES20.glAttachShader(linked, vertex);
        GLES20.glAttachShader(linked, fragment);
        GLES20.glLinkProgram(linked);
        int[] status = new int[1];
        GLES20.glGetProgramiv(linked, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting the shaders after linking only marks them, since they stay attached and are
        // freed along with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(linked);
            GLES20.glDeleteProgram(linked);
            throw new IllegalStateException("着色器链接失败: " + log);
        }
        return linked;
    }

    /**
     * Returns the shader handle on success; on a compile error it deletes the shader and throws
     * with the GL info log.
     */
    public static int compile(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("着色器编译失败: " + log);
        }
        return shader;
    }
}
