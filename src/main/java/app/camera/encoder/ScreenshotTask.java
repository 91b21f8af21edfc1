/*
 * Captures a single frame from a camera output without showing a preview. startCapture registers a
 * uniquely named output with the FanoutManager, picks a renderer from the camera id, mode and key
 * shape, and binds a ReadbackState that reports through a CallbackDispatcher. waitForFrame blocks
 * on lock for up to three seconds and returns result, or null if nothing arrives. cancel sets
 * done, wakes any waiter, stops the output and releases the renderer callback, so done, result and
 * lock are shared between the waiting thread and the cancelling one.
 */
package app.camera.encoder;

import app.audio.CallbackDispatcher;
import app.tordedex.FrameBuffer;
import app.tordedex.QuadRenderer;
import app.tordedex.TiledRenderer;
import app.tordedex.TordeDexRenderer;
import app.dispatch.CameraKey;
import app.fanout.FanoutManager;
import app.render.FrameRenderer;
import app.storage.DirectBufferHolder;
import app.util.AppUtils;
import com.elreto.diplus.safe.SafeRunner;
import gl.readback.ReadbackState;

import java.util.Objects;

/**
 * 无预览快照任务。
 */
public class ScreenshotTask {
    public final int cameraId;
    public final int mode;
    public final FrameRenderer callback;
    public final int width;
    public final int height;
    public final boolean mirror;
    public final Object lock = new Object();
    public FanoutManager camera;
    public String screenshotPath;
    public DirectBufferHolder result;
    public boolean done;

    public ScreenshotTask(int width, int height, int cameraId, int mode,
                          FrameRenderer callback, boolean mirror) {
        this.width = width;
        this.height = height;
        this.cameraId = cameraId;
        this.mode = mode;
        this.callback = callback;
        this.mirror = mirror;
    }

    public final void cancel() {
        // done is set before the notify, so a woken waiter leaves its loop instead of waiting
        // again.
        done = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        // The output is stopped only if startCapture registered one, and the name is cleared so a
        // second cancel does nothing.
        if (camera != null && screenshotPath != null) {
            camera.stopPreview(screenshotPath);
            screenshotPath = null;
        }
        camera = null;
        FrameRenderer callback = this.callback;
        Objects.requireNonNull(callback);
        SafeRunner.runQuietly(callback::release);
    }

    public final void startCapture() {
        // Clears done, so a task that was cancelled earlier can capture again.
        done = false;
        camera = FanoutManager.getInstance();
        CameraKey key = FanoutManager.buildKey(cameraId, mode);
        String prefix = "cam" + key.cameraId;
        String name = "avmc_";
        screenshotPath = camera.uniqueName(name + "screenshot_" + cameraId + "_" + mode);
        // 根据 key 判断是否需要 ROI 背景
        QuadRenderer buffer;
        int position = 1;
        // ROI applies only when the frame height is under a quarter of its width, e.g. 5120x720
        // qualifies and 1280x720 does not.
        boolean isRoi = key.height > 0 && key.height * 4 < key.width;
        // The default camera with an ROI key and mode 0, 5 or negative uses a FrameBuffer at
        // position 1 when cameraIdMain is 3, and at 2 otherwise. For example, default camera,
        // 5120x720 and mode 5 gives a FrameBuffer.
        if (!AppUtils.isDefaultCameraId(cameraId)
                || !isRoi
                || (mode != 0 && mode != 5 && mode >= 0)) {
            // Otherwise, the default camera with mode 1 to 4 gets a TiledRenderer, so mode 2 gives
            // TiledRenderer(prefix, 2, 2, 0). Every other case gets a TordeDexRenderer.
            if (!AppUtils.isDefaultCameraId(cameraId)
                    || mode < 1 || mode > 4) {
                buffer = new TordeDexRenderer(prefix, false);
            } else {
                buffer = new TiledRenderer(prefix, mode, mode, 0);
            }
        } else if (AppUtils.cameraIdMain == 3) {
            buffer = new FrameBuffer(prefix, position);
        } else {
            buffer = new FrameBuffer(prefix, position + position);
        }
        ReadbackState target = new ReadbackState(width, height, 0, new CallbackDispatcher(this, 2));
        target.mirror = mirror;
        // The target is prepared with the output name and renderer before it is bound to the
        // camera key.
        target.prepare(screenshotPath, buffer);
        camera.bindOutput(target, key);
    }

    public final DirectBufferHolder waitForFrame() throws InterruptedException {
        // The three-second deadline is fixed when the call starts, and it is not extended by
        // spurious wake-ups.
        long deadline = System.currentTimeMillis() + 3000;
        synchronized (lock) {
            // result is cleared first, so a frame stored before this call is never returned.
            result = null;
            while (!done && result == null && System.currentTimeMillis() < deadline) {
                // The wait is at least 1 ms, because Object.wait(0) would wait with no timeout.
                lock.wait(Math.max(1, deadline - System.currentTimeMillis()));
            }
            // Returns null on timeout, or when cancel set done before a frame arrived.
            return result;
        }
    }
}
