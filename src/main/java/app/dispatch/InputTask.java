/*
 * Applies one change to a named renderer input: mode 0 pauses it for a restart and tells each
 * target that uses it, while any other mode drops its SurfaceTexture and resets its frame state.
 */
package app.dispatch;

import app.dispatch.FanoutRenderer.InputSource;
import app.dispatch.FanoutRenderer.OutputTarget;
import app.util.AppUtils;
import com.elreto.diplus.common.AdbHelper;

public final class InputTask implements Runnable {
    public final int mode;
    public final FanoutRenderer renderer;
    public final String streamId;

    @Override
    public final void run() {
        int mode = this.mode;
        String streamId = this.streamId;
        FanoutRenderer renderer = this.renderer;
        switch (mode) {
            case 0:
                final InputSource input2 = renderer.getInput(streamId);
                // Setting paused and clearing frameAvailable and active keeps the draw pass from
                // latching or ring-copying this input until it runs again.
                input2.paused = true;
                input2.frameAvailable = false;
                input2.active = false;
                AdbHelper logger = AppUtils.appCache;
                for (OutputTarget target : renderer.targets.values()) {
                    if (target.hasInput(streamId)) {
                        // Only targets that list this input are told about the restart.
                        target.outputSurface.onInputEvent(streamId, "inputRestart");
                    }
                }
                renderer.scheduleDraw();
                break;
            default:
                final InputSource input = renderer.getInput(streamId);
                // The offscreen surface is made current before the SurfaceTexture is released.
                renderer.eglCore.makeCurrent(renderer.noSurface);
                if (input.surfaceTexture != null) {
                    input.surfaceTexture.release();
                    input.surfaceTexture = null;
                    AdbHelper logger2 = AppUtils.appCache;
                }
                input.frameAvailable = false;
                input.active = false;
                input.paused = true;
                // Stall tracking is reset so the timestamps of a later SurfaceTexture are not
                // compared with those of the old stream.
                input.updatedAt = 0L;
                input.lastFrameAt = 0L;
                input.hasRing = false;
                break;
        }
    }

    public InputTask(FanoutRenderer renderer, String streamId, int mode) {
        this.mode = mode;
        this.renderer = renderer;
        this.streamId = streamId;
    }
}
