package egl;

import android.graphics.SurfaceTexture;

import app.render.FrameRenderer;

import com.elreto.diplus.safe.SafeRunner;

/**
 * A step of app.render.FrameRenderer run through SafeRunner. Kind 2 releases its SurfaceTexture
 * (the caller holds surfaceLock); kind 3 stops the capture: readers waiting in takeFrame are woken
 * and get no frame.
 */
public final class RenderTask implements SafeRunner.VoidTask {
    public final FrameRenderer renderer;
    public final int kind;

    public RenderTask(FrameRenderer renderer, int kind) {
        this.renderer = renderer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                SurfaceTexture texture = renderer.surfaceTexture;
                texture.setOnFrameAvailableListener(null);
                texture.release();
                renderer.surfaceTexture = null;
                return;
            }
            default: {
                renderer.stopped = true;
                synchronized (renderer.readyMonitor) {
                    renderer.readyMonitor.notifyAll();
                }
                return;
            }
        }
    }
}
