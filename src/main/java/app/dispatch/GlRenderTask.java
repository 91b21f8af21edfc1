package app.dispatch;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import app.dispatch.FanoutRenderer.InputSource;
import app.dispatch.FanoutRenderer.OutputTarget;
import app.dispatch.FanoutRenderer.TextureRing;
import app.util.AppUtils;
import com.elreto.diplus.common.AdbHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

/**
 * Runnable for the renderer's GL thread; mode picks setup (0), release of unused inputs (1),
 * teardown (2), updating targets (3), a draw pass (4) or scheduling a draw.
 */
public final class GlRenderTask implements Runnable {
    public final int mode;
    public final FanoutRenderer renderer;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final FanoutRenderer fanoutRenderer = this.renderer;
                fanoutRenderer.eglCore = new EglCore(EGL14.EGL_NO_CONTEXT);
                // A 1x1 offscreen surface keeps a context current when no output surface is bound.
                fanoutRenderer.noSurface = fanoutRenderer.eglCore.createOffscreenSurface(1, 1);
                fanoutRenderer.eglCore.makeCurrent(fanoutRenderer.noSurface);
                fanoutRenderer.sharedContext = fanoutRenderer.eglCore.eglContext;
                fanoutRenderer.viewWidth = FanoutRenderer.createProgram(true);
                fanoutRenderer.viewHeight = GLES20.glGetAttribLocation(fanoutRenderer.viewWidth, "aPosition");
                fanoutRenderer.frameCount = GLES20.glGetAttribLocation(fanoutRenderer.viewWidth, "aTexCoord");
                fanoutRenderer.pendingCount = GLES20.glGetUniformLocation(fanoutRenderer.viewWidth, "uTexMatrix");
                fanoutRenderer.maxInFlight = GLES20.glGetUniformLocation(fanoutRenderer.viewWidth, "sTexture");
                Objects.toString(fanoutRenderer.inputsByName.keySet());
                AdbHelper logger = AppUtils.appCache;
                return;
            case 1:
                final FanoutRenderer fanoutRenderer2 = this.renderer;
                fanoutRenderer2.eglCore.makeCurrent(fanoutRenderer2.noSurface);
                for (final InputSource inputSource : fanoutRenderer2.inputsByName.values()) {
                    boolean used = false;
                    final Iterator<OutputTarget> iterator2 = fanoutRenderer2.targets.values().iterator();
                    while (true) {
                        if (iterator2.hasNext()) {
                            if (iterator2.next().hasInput(inputSource.name)) {
                                used = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!used) {
                        // Inputs that no target references give up their GL resources.
                        FanoutRenderer.releaseInput(inputSource);
                    }
                }
                return;
            case 2:
                final FanoutRenderer fanoutRenderer3 = this.renderer;
                // Set first so a draw pass already queued sees released and skips GL work on a
                // dying context.
                fanoutRenderer3.released = true;
                for (final OutputTarget outputTarget : fanoutRenderer3.targets.values()) {
                    outputTarget.release(true);
                }
                fanoutRenderer3.targets.clear();
                final EglCore eglCore = fanoutRenderer3.eglCore;
                if (eglCore != null) {
                    eglCore.makeCurrent(fanoutRenderer3.noSurface);
                    for (final InputSource inputSource2 : fanoutRenderer3.inputsByName.values()) {
                        if (inputSource2.surfaceTexture != null) {
                            inputSource2.surfaceTexture.release();
                        }
                        FanoutRenderer.releaseInput(inputSource2);
                        GLES20.glDeleteTextures(1, new int[] { inputSource2.textureId }, 0);
                    }
                    GLES20.glDeleteProgram(fanoutRenderer3.viewWidth);
                    eglCore.releaseSurface(fanoutRenderer3.noSurface);
                    eglCore.release();
                    return;
                }
                return;
            case 3:
                this.renderer.updateTargets();
                break;
            case 4:
                // Draw pass: update throttle states, latch new frames, then render to all targets
                final FanoutRenderer fanoutRenderer4 = this.renderer;
                fanoutRenderer4.scheduled = false;
                if (!fanoutRenderer4.released) {
                    fanoutRenderer4.eglCore.makeCurrent(fanoutRenderer4.noSurface);
                    for (final InputSource inputSource3 : fanoutRenderer4.inputsByName.values()) {
                        inputSource3.ready = false;
                    }
                    for (final OutputTarget outputTarget2 : fanoutRenderer4.targets.values()) {
                        if (!outputTarget2.released) {
                            final FrameStatus throttle = outputTarget2.throttle;
                            final long nanoTime = System.nanoTime();
                            final FrameQueue frameQueue = outputTarget2.frameQueue;
                            final boolean visible;
                            synchronized (frameQueue) {
                                visible = !frameQueue.busy && frameQueue.items.isEmpty();
                            }
                            boolean changed = false;
                            // Turning throttling on takes effect at once. Turning it off waits
                            // until the queue is empty and idle and the request is at least 2 s
                            // old, so the output does not flip back and forth.
                            if (throttle.active != throttle.requested && (throttle.requested || (visible && nanoTime - throttle.requestedAt >= 2000000000L))) {
                                throttle.active = throttle.requested;
                                changed = true;
                            }
                            if (changed) {
                                final String key = outputTarget2.outputSurface.getKey();
                                final boolean throttled = outputTarget2.throttle.active;
                                final String[] inputNames = outputTarget2.inputNames;
                                final StringBuilder sb = new StringBuilder();
                                if (inputNames.length > 0) {
                                    sb.append(inputNames[0]);
                                    for (int i = 1; i < inputNames.length; ++i) {
                                        sb.append(",").append(inputNames[i]);
                                    }
                                }
                                AdbHelper logger2 = AppUtils.appCache;
                            }
                        }
                        if (outputTarget2.throttle.active) {
                            final InputSource[] inputs = outputTarget2.inputs;
                            for (int length = inputs.length, j = 0; j < length; ++j) {
                                // Inputs feeding throttled targets are marked ready and are drawn
                                // into a free TextureRing instead of directly.
                                inputs[j].ready = true;
                            }
                        }
                    }
                    final HashSet<String> set = new HashSet<String>();
                    for (final InputSource inputSource4 : fanoutRenderer4.inputsByName.values()) {
                        final boolean hasNewFrame = inputSource4.frameAvailable && inputSource4.surfaceTexture != null && !inputSource4.paused;
                        // Skips inputs with no new frame, unless a ready, active input has a frame
                        // not yet copied into a ring.
                        if (!hasNewFrame && (!inputSource4.ready || !inputSource4.active || inputSource4.fenceSync == inputSource4.lastUse)) {
                            continue;
                        }
                        TextureRing currentRing = null;
                        findRing: {
                            if (inputSource4.ready) {
                                synchronized (inputSource4.lock) {
                                    TextureRing[] rings;
                                    for (int length2 = (rings = inputSource4.rings).length, k = 0; k < length2; ++k) {
                                        currentRing = rings[k];
                                        // A free ring is one that is not the current one and has
                                        // no pending uses; if none is free, a ready input is
                                        // skipped this pass and its frame stays latched.
                                        if (currentRing != inputSource4.currentRing && currentRing.pendingUses == 0) {
                                            break findRing;
                                        }
                                    }
                                    currentRing = null;
                                }
                            }
                        }
                        if (!inputSource4.ready || currentRing != null) {
                            if (hasNewFrame) {
                                inputSource4.frameAvailable = false;
                                inputSource4.surfaceTexture.updateTexImage();
                                final long timestamp = inputSource4.surfaceTexture.getTimestamp();
                                if (timestamp > 0L) {
                                    final long currentTimeMillis2 = System.currentTimeMillis();
                                    if (timestamp != inputSource4.updatedAt) {
                                        inputSource4.updatedAt = timestamp;
                                        inputSource4.lastFrameAt = 0L;
                                        inputSource4.hasRing = false;
                                    }
                                    else {
                                        final long lastFrameAt = inputSource4.lastFrameAt;
                                        if (lastFrameAt == 0L) {
                                            inputSource4.lastFrameAt = currentTimeMillis2;
                                        }
                                        else {
                                            final long stalledMs = currentTimeMillis2 - lastFrameAt;
                                            // If the same source timestamp repeats for 8 s the
                                            // controller is told once; hasRing blocks repeats
                                            // until the timestamp moves.
                                            if (stalledMs >= 8000L && !inputSource4.hasRing) {
                                                inputSource4.hasRing = true;
                                                final BackgroundKeys hub2 = fanoutRenderer4.hub;
                                                if (hub2 != null) {
                                                    final String inputName = inputSource4.name;
                                                    final CameraGraphController controller = ((GraphStallCallback)hub2).controller;
                                                    controller.getClass();
                                                    controller.thread.post2(() -> {
                                                        CameraAlias alias = controller.outputsByName.get(inputName);
                                                        if (alias != null) {
                                                            controller.onStreamStalled(alias.key, "sourceTimestampNotAdvancing", stalledMs);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                                inputSource4.surfaceTexture.getTransformMatrix(inputSource4.texMatrix);
                                if (inputSource4.enabled) {
                                    Matrix.multiplyMM(inputSource4.userMatrix, 0, inputSource4.texMatrix, 0, FanoutRenderer.flipMatrix, 0);
                                    System.arraycopy(inputSource4.userMatrix, 0, inputSource4.texMatrix, 0, inputSource4.texMatrix.length);
                                }
                                // lastUse counts latched frames; fenceSync records which one was
                                // copied to a ring, so equal values mean the ring is up to date.
                                inputSource4.lastUse++;
                                inputSource4.active = true;
                                set.add(inputSource4.name);
                                final BackgroundKeys hub3 = fanoutRenderer4.hub;
                                if (hub3 != null) {
                                    final String frameInputName = inputSource4.name;
                                    final long currentTimeMillis3 = System.currentTimeMillis();
                                    final CameraGraphController frameController = ((GraphStallCallback)hub3).controller;
                                    frameController.getClass();
                                    frameController.thread.post2(() -> {
                                        // A new frame: the stream is live, its restart back-off starts over.
                                        CameraAlias alias = frameController.outputsByName.get(frameInputName);
                                        if (alias != null && frameController.pipelines.containsKey(alias.key)) {
                                            frameController.lastStart.put(alias.key, currentTimeMillis3);
                                            frameController.restartCounts.put(alias.key, 0);
                                        }
                                    });
                                }
                            }
                            if (currentRing != null) {
                                currentRing.release();
                                GLES30.glBindFramebuffer(36160, currentRing.framebufferId);
                                GLES30.glViewport(0, 0, inputSource4.outputWidth, inputSource4.outputHeight);
                                GLES30.glUseProgram(fanoutRenderer4.viewWidth);
                                GLES30.glUniform1i(fanoutRenderer4.maxInFlight, 0);
                                inputSource4.frameBuffer.draw(inputSource4.programState);
                                GLES30.glBindFramebuffer(36160, 0);
                                currentRing.fence = FanoutRenderer.insertFence();
                                inputSource4.currentRing = currentRing;
                                inputSource4.fenceSync = inputSource4.lastUse;
                            }
                        }
                    }
                    if (!set.isEmpty() && !fanoutRenderer4.targets.isEmpty()) {
                        // Frame times strictly increase even if nanoTime repeats or goes
                        // backwards.
                        final long frameTime = Math.max(System.nanoTime(), fanoutRenderer4.lastTimestamp + 1L);
                        fanoutRenderer4.lastTimestamp = frameTime;
                        final long insertFence = FanoutRenderer.insertFence();
                        try {
                            for (final OutputTarget outputTarget3 : fanoutRenderer4.targets.values()) {
                                if (!outputTarget3.canRender(frameTime, set)) {
                                    continue;
                                }
                                if (outputTarget3.throttle.active) {
                                    outputTarget3.enqueueFrame(frameTime);
                                }
                                else {
                                    outputTarget3.renderFrame(frameTime, insertFence);
                                    // Rendering switches surfaces, so the offscreen surface is
                                    // made current again; the finally block also does this and
                                    // deletes the fence on error.
                                    fanoutRenderer4.eglCore.makeCurrent(fanoutRenderer4.noSurface);
                                }
                            }
                        }
                        finally {
                            fanoutRenderer4.eglCore.makeCurrent(fanoutRenderer4.noSurface);
                            GLES30.glDeleteSync(insertFence);
                        }
                    }
                    break;
                }
                break;
            default:
                float[] flipMatrix = FanoutRenderer.flipMatrix;
                this.renderer.scheduleDraw();
                break;
        }
    }

    public GlRenderTask(FanoutRenderer renderer, int mode) {
        this.mode = mode;
        this.renderer = renderer;
    }
}
