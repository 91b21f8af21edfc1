package androidx.camera.core;

import app.dispatch.CameraAlias;
import app.dispatch.CameraGraphController;
import app.dispatch.CameraKey;
import app.dispatch.FanoutRenderer;
import app.dispatch.Pipeline;
import app.util.AppUtils;

/**
 * Delayed camera-graph task posted on the controller thread; kind 1 restarts a stalled stream
 * (CameraGraphController.scheduleRestart): the pipeline is made again and started on a fresh
 * SurfaceTexture, and a failed start schedules the next, longer, back-off.
 */
public final class e implements Runnable {
    public final CameraGraphController controller;
    public final CameraKey key;
    public final CameraAlias output;
    public final String reason;
    public final long duration;
    public final int kind;

    public e(CameraGraphController controller, CameraKey key, CameraAlias output, String reason, long duration, int kind) {
        this.controller = controller;
        this.key = key;
        this.output = output;
        this.reason = reason;
        this.duration = duration;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1) {
            throw new IllegalStateException("unknown camera graph task " + kind);
        }
        CameraGraphController ctrl = controller;
        // Only the restart still registered for the key runs; a cancelled one has been replaced.
        if (ctrl.restartTasks.get(key) != this) {
            return;
        }
        ctrl.restartTasks.remove(key);
        if (ctrl.released || ctrl.refCount(key) <= 0 || ctrl.pipelines.containsKey(key)) {
            return;
        }
        FanoutRenderer renderer = ctrl.renderer;
        ctrl.cancelStop(key);
        ctrl.lastFrame.put(key, System.currentTimeMillis());
        ctrl.lastStart.put(key, 0L);
        Pipeline pipeline = null;
        try {
            pipeline = ctrl.createPipeline(key);
            pipeline.setCallback(new androidx.camera.core.processing.j_2(ctrl, 4, key, pipeline));
            renderer.setInputEnabled(output.name, output.config);
            pipeline.start2(renderer.createSurfaceTexture(output.name));
            ctrl.pipelines.put(key, pipeline);
        } catch (Throwable t) {
            AppUtils.logMessage("camera restart failed key=" + key + " reason=" + reason + ": " + t.getMessage());
            if (pipeline != null) {
                try {
                    pipeline.stop();
                } catch (Throwable ignored) {
                }
            }
            ctrl.releaseSurface(key);
            ctrl.scheduleRestart(key, output, reason, duration);
        }
    }
}
