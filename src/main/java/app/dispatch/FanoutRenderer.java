package app.dispatch;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import app.util.AppUtils;
import app.util.CallbackThread;

import com.elreto.diplus.camera.fanout.core.FanoutRenderMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Draws every camera input (a SurfaceTexture the camera fills) into the outputs that use it, on
 * one GL thread. An output is drawn directly on that thread, or, when throttled, from copies of
 * the inputs (texture rings) on its own worker, so a slow output does not hold up the others.
 */
public final class FanoutRenderer {
    /** Mirrors texture coordinates horizontally (u -> 1 - u). */
    public static final float[] flipMatrix = new float[16];

    static {
        Matrix.setIdentityM(flipMatrix, 0);
        Matrix.translateM(flipMatrix, 0, 1f, 0f, 0f);
        Matrix.scaleM(flipMatrix, 0, -1f, 1f, 1f);
    }

    /** Copies made of each input for throttled outputs. */
    public static final int RING_SIZE = 3;

    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    public static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    public static final String FRAGMENT_2D =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";

    public final LinkedHashMap<String, InputSource> inputsByName = new LinkedHashMap<>();
    public final LinkedHashMap<String, OutputTarget> targets = new LinkedHashMap<>();
    public volatile BackgroundKeys hub;
    public volatile CallbackThread glThread;
    public volatile FanoutRenderMode renderMode = FanoutRenderMode.DIRECT;
    public EglCore eglCore;
    public EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
    public EGLContext sharedContext = EGL14.EGL_NO_CONTEXT;
    /** The copy program (external texture to ring) and its locations. */
    public int viewWidth;
    public int viewHeight;
    public int frameCount;
    public int pendingCount;
    public int maxInFlight;
    public volatile boolean released;
    public boolean scheduled;
    public long lastTimestamp;

    public FanoutRenderer(CameraAlias... outputs) {
        for (CameraAlias alias : outputs) {
            InputSource input = new InputSource(alias.name, alias.key);
            input.enabled = alias.config;
            inputsByName.put(alias.name, input);
        }
    }

    public void setRenderMode(FanoutRenderMode mode) {
        renderMode = mode == null ? FanoutRenderMode.DIRECT : mode;
        if (glThread != null) {
            runOnHub(() -> {
                for (OutputTarget target : targets.values()) {
                    target.throttle.request(renderMode == FanoutRenderMode.WORKER_THREAD);
                }
                scheduleDraw();
            });
        }
    }

    /** Runs a task on the GL thread, starting it (and the GL context) on first use. */
    public synchronized void runOnHub(Runnable task) {
        if (released) {
            throw new IllegalStateException("renderer released");
        }
        CallbackThread thread = glThread;
        if (thread == null) {
            thread = new CallbackThread("FanoutRenderer");
            thread.start();
            glThread = thread;
            thread.post2(new GlRenderTask(this, 0));
        }
        thread.post2(task);
    }

    /** Runs a task on the GL thread and waits for its result. */
    public <T> T callOnHub(java.util.concurrent.Callable<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        runOnHub(() -> {
            try {
                result.set(task.call());
            } catch (Throwable t) {
                error.set(t);
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted waiting for the GL thread", e);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    public InputSource getInput(String name) {
        InputSource input = inputsByName.get(name);
        if (input == null) {
            throw new IllegalArgumentException("unknown input " + name);
        }
        return input;
    }

    /** Adds an input on the GL thread; an input of that name already there is kept. */
    public void addInput(InputSource input) {
        runOnHub(() -> inputsByName.putIfAbsent(input.name, input));
    }

    public void setInputEnabled(String name, boolean mirror) {
        runOnHub(new DialogShowListener(this, name, mirror, 0));
    }

    /**
     * Makes the SurfaceTexture the camera of this input draws into; each new frame schedules a
     * draw pass.
     */
    public SurfaceTexture createSurfaceTexture(String name) {
        return callOnHub(() -> {
            InputSource input = getInput(name);
            eglCore.makeCurrent(noSurface);
            if (input.surfaceTexture != null) {
                input.surfaceTexture.release();
            }
            if (input.textureId == 0) {
                input.textureId = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            }
            SurfaceTexture texture = new SurfaceTexture(input.textureId);
            texture.setOnFrameAvailableListener(st -> {
                input.frameAvailable = true;
                CallbackThread thread = glThread;
                if (thread != null && !released) {
                    thread.post2(new GlRenderTask(this, 5));
                }
            });
            input.surfaceTexture = texture;
            input.paused = false;
            input.frameAvailable = false;
            int[] size = new int[]{input.key.width, input.key.height};
            input.outputWidth = Math.max(size[0], 1);
            input.outputHeight = Math.max(size[1], 1);
            ensureRings(input);
            return texture;
        });
    }

    /**
     * Adds an output drawn from the named inputs. Until removed, it is drawn whenever one of its
     * inputs has a new frame.
     */
    public void addOutput(CameraKeyHolder holder, String... inputNames) {
        runOnHub(() -> {
            OutputTarget old = targets.remove(holder.getKey());
            if (old != null) {
                old.release(false);
            }
            OutputTarget target = new OutputTarget(this, holder, inputNames);
            target.setup();
            target.throttle.request(renderMode == FanoutRenderMode.WORKER_THREAD);
            targets.put(holder.getKey(), target);
            updateTargets();
        });
    }

    public void removeOutput(String key) {
        runOnHub(() -> {
            OutputTarget target = targets.get(key);
            if (target != null) {
                new RenderTask(target, 2).run();
            }
        });
    }

    /** Relinks each output to its inputs, then frees the inputs no output uses. */
    public void updateTargets() {
        for (OutputTarget target : targets.values()) {
            InputSource[] inputs = new InputSource[target.inputNames.length];
            for (int i = 0; i < inputs.length; i++) {
                inputs[i] = inputsByName.get(target.inputNames[i]);
                if (inputs[i] != null && inputs[i].surfaceTexture != null) {
                    ensureRings(inputs[i]);
                }
            }
            target.inputs = inputs;
        }
        new GlRenderTask(this, 1).run();
    }

    /** Queues one draw pass on the GL thread unless one is queued already. */
    public void scheduleDraw() {
        CallbackThread thread = glThread;
        if (scheduled || released || thread == null) {
            return;
        }
        scheduled = true;
        thread.post2(new GlRenderTask(this, 4));
    }

    /** Frees an input's texture rings (its SurfaceTexture stays). */
    public static void releaseInput(InputSource input) {
        TextureRing[] rings = input.rings;
        if (rings != null) {
            for (TextureRing ring : rings) {
                synchronized (input.lock) {
                    for (Long fence : ring.fences.values()) {
                        deleteFence(fence);
                    }
                    ring.fences.clear();
                }
                if (ring.fence != 0) {
                    deleteFence(ring.fence);
                    ring.fence = 0;
                }
                GLES20.glDeleteFramebuffers(1, new int[]{ring.framebufferId}, 0);
                GLES20.glDeleteTextures(1, new int[]{ring.textureId}, 0);
            }
        }
        input.rings = null;
        input.currentRing = null;
        input.ready = false;
        if (input.frameBuffer != null) {
            input.frameBuffer.release();
        }
    }

    /** Makes the rings a throttled output copies this input into, once. */
    public void ensureRings(InputSource input) {
        if (input.rings != null) {
            return;
        }
        TextureRing[] rings = new TextureRing[RING_SIZE];
        for (int i = 0; i < rings.length; i++) {
            TextureRing ring = new TextureRing(input);
            ring.textureId = createTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, input.outputWidth, input.outputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            int[] fb = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            ring.framebufferId = fb[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    ring.textureId, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            rings[i] = ring;
        }
        input.frameBuffer = new CopyQuad(pendingCount);
        ProgramState state = new ProgramState(new String[]{input.name}, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        state.positionAttr = viewHeight;
        state.texCoordAttr = frameCount;
        state.textureIds[0] = input.textureId;
        state.texMatrices[0] = input.texMatrix;
        input.programState = state;
        input.rings = rings;
    }

    public static int createTexture(int target) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(target, id[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return id[0];
    }

    /** Links the copy program for external (camera) or plain 2D textures. */
    public static int createProgram(boolean external) {
        return app.instrument.RoundedVideoRenderer.linkProgram(VERTEX_SHADER, external ? FRAGMENT_OES : FRAGMENT_2D);
    }

    public static int compileShader(int type, String source) {
        return app.instrument.RoundedVideoRenderer.compile(type, source);
    }

    public static long insertFence() {
        return GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
    }

    public static void deleteFence(long fence) {
        if (fence != 0) {
            GLES30.glDeleteSync(fence);
        }
    }

    /** Runs a teardown step; a failing step is logged and the next one still runs. */
    public static void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            AppUtils.logError(t);
        }
    }

    /** A camera input: its SurfaceTexture, latest frame state and copies for throttled outputs. */
    public static final class InputSource {
        public final String name;
        public final CameraKey key;
        public final Object lock = new Object();
        public final float[] texMatrix = new float[16];
        public final float[] userMatrix = new float[16];
        public SurfaceTexture surfaceTexture;
        public int textureId;
        public volatile boolean frameAvailable;
        public boolean paused = true;
        public boolean active;
        /** Feeds a throttled output this pass, so the frame is copied into a ring. */
        public boolean ready;
        /** Mirrored horizontally. */
        public boolean enabled;
        /** Frames latched so far, and the one last copied into a ring. */
        public long lastUse;
        public long fenceSync;
        public TextureRing[] rings;
        public TextureRing currentRing;
        public long updatedAt;
        public long lastFrameAt;
        public boolean hasRing;
        public int outputWidth = 1;
        public int outputHeight = 1;
        public Effect frameBuffer;
        public ProgramState programState;

        public InputSource(String name, CameraKey key) {
            this.name = name;
            this.key = key;
            Matrix.setIdentityM(texMatrix, 0);
            Matrix.setIdentityM(userMatrix, 0);
        }
    }

    /** One copy of an input frame in a 2D texture, with the fences of the outputs reading it. */
    public static final class TextureRing {
        public final InputSource owner;
        public final HashMap<OutputTarget, Long> fences = new HashMap<>();
        public int textureId;
        public int framebufferId;
        public long fence;
        public int pendingUses;

        public TextureRing(InputSource owner) {
            this.owner = owner;
        }

        /** Before the ring is drawn into again: waits for its readers and drops its fences. */
        public void release() {
            synchronized (owner.lock) {
                for (Long readFence : fences.values()) {
                    GLES30.glWaitSync(readFence, 0, GLES30.GL_TIMEOUT_IGNORED);
                    deleteFence(readFence);
                }
                fences.clear();
            }
            if (fence != 0) {
                deleteFence(fence);
                fence = 0;
            }
        }
    }

    /** The ring of each input of a throttled output at one frame time. */
    public static final class FrameBatch {
        public final TextureRing[] rings;
        public final long timestamp;

        public FrameBatch(TextureRing[] rings, long timestamp) {
            this.rings = rings;
            this.timestamp = timestamp;
        }

        /** The output is done with the rings; when it drew from them, its read fence is kept. */
        public void releaseFor(OutputTarget target, boolean drawn) {
            for (TextureRing ring : rings) {
                if (ring == null) {
                    continue;
                }
                synchronized (ring.owner.lock) {
                    ring.pendingUses = Math.max(ring.pendingUses - 1, 0);
                    if (drawn) {
                        Long old = ring.fences.put(target, insertFence());
                        if (old != null) {
                            deleteFence(old);
                        }
                    }
                }
            }
        }
    }

    /** An output surface, its EGL surface and the effect drawing it. */
    public static final class OutputTarget {
        public final FanoutRenderer fanout;
        public final CameraKeyHolder outputSurface;
        public final String[] inputNames;
        public InputSource[] inputs = new InputSource[0];
        public final FrameQueue frameQueue = new FrameQueue();
        public final FrameStatus throttle = new FrameStatus();
        public volatile boolean released;
        /** Set once teardown began. */
        public volatile boolean ready;
        public EglCore eglCore;
        public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        /** The output's effect on camera (external) textures, and its copy on ring textures. */
        public Effect renderer;
        public Effect pipeline;
        public ProgramState externalProgram;
        public ProgramState texture2DProgram;
        public int externalProgramId;
        public int texture2DProgramId;
        public CallbackThread worker;
        public long lastFrameTime;

        public OutputTarget(FanoutRenderer fanout, CameraKeyHolder outputSurface, String[] inputNames) {
            this.fanout = fanout;
            this.outputSurface = outputSurface;
            this.inputNames = inputNames.clone();
        }

        /** On the GL thread: the output's own context (sharing the renderer's) and programs. */
        public void setup() {
            eglCore = new EglCore(fanout.sharedContext);
            eglSurface = eglCore.createWindowSurface(outputSurface.getSurface());
            renderer = outputSurface.getEffect();
            pipeline = renderer.copy();
            eglCore.makeCurrent(eglSurface);
            externalProgramId = createProgram(true);
            texture2DProgramId = createProgram(false);
            externalProgram = new ProgramState(inputNames, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            texture2DProgram = new ProgramState(inputNames, GLES20.GL_TEXTURE_2D, 0);
            fanout.eglCore.makeCurrent(fanout.noSurface);
            worker = new CallbackThread("FanoutOutput-" + outputSurface.getKey());
            worker.start();
        }

        public boolean hasInput(String name) {
            for (String inputName : inputNames) {
                if (inputName.equals(name)) return true;
            }
            return false;
        }

        /** Drawn when one of its inputs has a new frame and every input has had one. */
        public boolean canRender(long frameTime, Set<String> updated) {
            if (released || ready || frameTime <= lastFrameTime) {
                return false;
            }
            boolean any = false;
            for (InputSource input : inputs) {
                if (input == null || !input.active) {
                    return false;
                }
                any |= updated.contains(input.name);
            }
            return any;
        }

        /** Direct drawing on the GL thread from the camera textures. */
        public void renderFrame(long frameTime, long inputFence) {
            lastFrameTime = frameTime;
            eglCore.makeCurrent(eglSurface);
            GLES30.glWaitSync(inputFence, 0, GLES30.GL_TIMEOUT_IGNORED);
            for (int i = 0; i < inputs.length; i++) {
                externalProgram.textureIds[i] = inputs[i].textureId;
                externalProgram.texMatrices[i] = inputs[i].texMatrix;
            }
            try {
                drawFrame(renderer, externalProgram, externalProgramId, frameTime);
            } catch (Throwable t) {
                onError(t);
            }
        }

        /** Throttled drawing: the current rings go to the worker, the oldest waiting batch is dropped. */
        public void enqueueFrame(long frameTime) {
            lastFrameTime = frameTime;
            TextureRing[] rings = new TextureRing[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                TextureRing ring = inputs[i].currentRing;
                if (ring != null) {
                    synchronized (inputs[i].lock) {
                        ring.pendingUses++;
                    }
                }
                rings[i] = ring;
            }
            FrameBatch dropped = null;
            synchronized (frameQueue) {
                if (frameQueue.items.size() >= 2) {
                    dropped = frameQueue.items.pollFirst();
                }
                frameQueue.items.addLast(new FrameBatch(rings, frameTime));
            }
            if (dropped != null) {
                dropped.releaseFor(this, false);
            }
            CallbackThread thread = worker;
            if (thread != null) {
                thread.post2(new RenderTask(this, 0));
            }
        }

        public void drawFrame(Effect effect, ProgramState state, int programId, long frameTime) {
            GLES20.glViewport(0, 0, outputSurface.getWidth(), outputSurface.getHeight());
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(programId);
            GlConstants.currentProgram = programId;
            state.positionAttr = GLES20.glGetAttribLocation(programId, "aPosition");
            state.texCoordAttr = GLES20.glGetAttribLocation(programId, "aTexCoord");
            state.texMatrixLoc = GLES20.glGetUniformLocation(programId, "uTexMatrix");
            effect.draw(state);
            eglCore.setPresentationTime(eglSurface, frameTime);
            eglCore.swapBuffers(eglSurface);
        }

        public void onError(Throwable error) {
            AppUtils.logError(error);
            for (String name : inputNames) {
                outputSurface.onInputEvent(name, "renderError");
            }
        }

        /**
         * Tears the output down on its worker (waiting for it), then drops the read fences on the
         * GL thread; releaseSurface also gives up the output surface.
         */
        public void release(boolean releaseSurface) {
            if (released) {
                return;
            }
            released = true;
            CountDownLatch latch = new CountDownLatch(1);
            CallbackThread thread = worker;
            worker = null;
            DialogShowListener teardown = new DialogShowListener(this, latch, releaseSurface, 1);
            if (thread != null && thread.post2(teardown)) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                thread.quitSafely();
            } else {
                teardown.run();
            }
            if (fanout.eglCore != null) {
                runSafely(new RenderTask(this, 1));
            }
        }
    }

    /** Copies the camera texture into a ring with the renderer's copy program. */
    public static final class CopyQuad implements Effect {
        public final int texMatrixLocation;
        public final int[] buffers = new int[2];

        public CopyQuad(int texMatrixLocation) {
            this.texMatrixLocation = texMatrixLocation;
        }

        private static FloatBuffer floats(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }

        @Override
        public String getName() {
            return "copy";
        }

        /** Uploads the quad's positions and texture coordinates once. */
        @Override
        public void prepare(ProgramState state) {
            if (buffers[0] != 0) {
                return;
            }
            GLES20.glGenBuffers(2, buffers, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 8 * 4,
                    floats(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}), GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 8 * 4,
                    floats(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f}), GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }

        @Override
        public void draw(ProgramState state) {
            prepare(state);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(state.textureTarget, state.textureIds[0]);
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, state.texMatrices[0], 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
            GLES20.glEnableVertexAttribArray(state.positionAttr);
            GLES20.glVertexAttribPointer(state.positionAttr, 2, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
            GLES20.glEnableVertexAttribArray(state.texCoordAttr);
            GLES20.glVertexAttribPointer(state.texCoordAttr, 2, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(state.positionAttr);
            GLES20.glDisableVertexAttribArray(state.texCoordAttr);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindTexture(state.textureTarget, 0);
        }

        @Override
        public void release() {
            if (buffers[0] != 0) {
                GLES20.glDeleteBuffers(2, buffers, 0);
                buffers[0] = 0;
                buffers[1] = 0;
            }
        }

        @Override
        public Effect copy() {
            return new CopyQuad(texMatrixLocation);
        }

        @Override
        public boolean isOes() {
            return true;
        }
    }
}
