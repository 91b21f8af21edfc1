package app.dispatch;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;

import java.util.LinkedHashMap;
import java.util.Objects;

public final class RenderTask implements Runnable {
    public final int kind;

    public final FanoutRenderer.OutputTarget target;

    public RenderTask(FanoutRenderer.OutputTarget outputTarget, int i) {
        this.kind = i;
        this.target = outputTarget;
    }

    @Override
    public final void run() {
        Object copy;
        Effect effect;
        FanoutRenderer.OutputTarget outputTarget = this.target;
        int i = 0;
        switch (this.kind) {
            case 0:
                FrameQueue frameQueue = outputTarget.frameQueue;
                synchronized (frameQueue) {
                    copy = frameQueue.items.pollFirst();
                    frameQueue.busy = copy != null;
                }
                FanoutRenderer.FrameBatch frameBatch = (FanoutRenderer.FrameBatch) copy;
                if (frameBatch != null) {
                    // set once the output surface has been made current
                    boolean z = false;
                    try {
                        if (!outputTarget.released) {
                            if (!outputTarget.ready) {
                                outputTarget.eglCore.makeCurrent(outputTarget.eglSurface);
                                z = true;
                                for (int i2 = i; i2 < frameBatch.rings.length; i2++) {
                                    FanoutRenderer.TextureRing textureRing = frameBatch.rings[i2];
                                    if (textureRing != null) {
                                        GLES30.glWaitSync(textureRing.fence, i, -1L);
                                    }
                                    outputTarget.texture2DProgram.textureIds[i2] = textureRing == null ? i : textureRing.textureId;
                                }
                                outputTarget.drawFrame(outputTarget.pipeline, outputTarget.texture2DProgram, outputTarget.texture2DProgramId, frameBatch.timestamp);
                            }
                        }
                    } catch (Throwable th) {
                        outputTarget.onError(th);
                    } finally {
                        frameBatch.releaseFor(outputTarget, z);
                        if (z) {
                            outputTarget.eglCore.releaseCurrent();
                        }
                        FrameQueue frameQueue2 = outputTarget.frameQueue;
                        synchronized (frameQueue2) {
                            frameQueue2.busy = false;
                        }
                    }
                    return;
                }
                return;
            case 1:
                FanoutRenderer fanoutRenderer = outputTarget.fanout;
                fanoutRenderer.eglCore.makeCurrent(fanoutRenderer.noSurface);
                FanoutRenderer.InputSource[] inputSourceArr = outputTarget.inputs;
                int length = inputSourceArr.length;
                while (i < length) {
                    FanoutRenderer.InputSource inputSource = inputSourceArr[i];
                    FanoutRenderer.TextureRing[] textureRingArr = inputSource.rings;
                    if (textureRingArr != null) {
                        for (FanoutRenderer.TextureRing textureRing2 : textureRingArr) {
                            synchronized (textureRing2.owner.lock) {
                                Long fence = textureRing2.fences.remove(outputTarget);
                                if (fence != null) {
                                    FanoutRenderer.deleteFence(fence);
                                }
                            }
                        }
                    }
                    i++;
                }
                return;
            case 2:
                FanoutRenderer fanoutRenderer2 = outputTarget.fanout;
                LinkedHashMap linkedHashMap = fanoutRenderer2.targets;
                CameraKeyHolder cameraKeyHolder = outputTarget.outputSurface;
                if (linkedHashMap.get(cameraKeyHolder.getKey()) == outputTarget) {
                    fanoutRenderer2.targets.remove(cameraKeyHolder.getKey());
                    fanoutRenderer2.updateTargets();
                    outputTarget.release(true);
                    return;
                }
                return;
            case 3:
                EglCore eglCore = outputTarget.eglCore;
                if (eglCore != null) {
                    EGLSurface eGLSurface = outputTarget.eglSurface;
                    if (eGLSurface != EGL14.EGL_NO_SURFACE) {
                        eglCore.makeCurrent(eGLSurface);
                        effect = outputTarget.renderer;
                        Objects.requireNonNull(effect);
                        FanoutRenderer.runSafely(new ReleaseTask(effect, 1));
                        effect = outputTarget.pipeline;
                        if (effect != null) {
                            FanoutRenderer.runSafely(new ReleaseTask(effect, 2));
                        }
                        GLES20.glDeleteProgram(outputTarget.externalProgramId);
                        GLES20.glDeleteProgram(outputTarget.texture2DProgramId);
                        return;
                    }
                    return;
                }
                return;
            default:
                outputTarget.eglCore.destroySurface(outputTarget.eglSurface);
                return;
        }
    }
}
