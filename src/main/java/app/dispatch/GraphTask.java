package app.dispatch;

import android.os.SystemClock;

import app.avm.camera.BydAvmCameraInput;
import app.util.AppUtils;
import com.elreto.diplus.common.AdbHelper;

/**
 * Runnable for the controller's handler thread; mode picks one of five jobs, and every mode except
 * 4 does nothing once the owner is released.
 */
public final class GraphTask implements Runnable {
    public final int mode;
    public final CameraGraphController owner;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CameraGraphController controller = this.owner;
                if (!controller.released) {
                    // Mode 0 pushes the controller's current renderMode to the renderer, so the
                    // latest value wins when several posts queue up.
                    controller.renderer.setRenderMode(controller.renderMode);
                    return;
                }
                return;
            case 1:
                // Periodic check: start missing pipelines and restart streams without frames
                CameraGraphController ctrl = this.owner;
                if (!ctrl.released) {
                    long now = System.currentTimeMillis();
                    // Keys are copied to an array first because the loop below can reach code that
                    // writes controller maps.
                    CameraKey[] keys = (CameraKey[]) ctrl.refCounts.keySet().toArray(new CameraKey[0]);
                    int active = 0;
                    for (CameraKey key : keys) {
                        if (ctrl.refCount(key) > 0) {
                            Long last = ctrl.lastStart.getOrDefault(key, 0L);
                            // A stream counts as active only if it started within the last 10 s; a
                            // start time later than now is ignored, not treated as negative age.
                            if (last > 0 && now >= last && now - last <= 10000) {
                                active = 1;
                            }
                            // Keys with a pending restart are skipped so this check never races
                            // the backoff task.
                            if (!ctrl.restartTasks.containsKey(key)) {
                                if (!ctrl.pipelines.containsKey(key)) {
                                    FanoutRenderer renderer = ctrl.renderer;
                                    CameraAlias output = ctrl.outputsByKey.get(key);
                                    if (output != null) {
                                        String id = output.name;
                                        // A pending delayed stop is cancelled before the pipeline
                                        // is recreated, so it cannot tear down the new one.
                                        ctrl.cancelStop(key);
                                        long now2 = System.currentTimeMillis();
                                        // lastFrame is set to now so the new pipeline gets a full
                                        // 10 s before the stall check below fires.
                                        ctrl.lastFrame.put(key, now2);
                                        ctrl.lastStart.put(key, 0L);
                                        Pipeline pipeline = ctrl.createPipeline(key);
                                        androidx.camera.core.processing.j_2 callback = new androidx.camera.core.processing.j_2(ctrl, 4, key, pipeline);
                                        BydAvmCameraInput input = (BydAvmCameraInput) pipeline;
                                        input.setCallback(callback);
                                        try {
                                            renderer.setInputEnabled(id, output.config);
                                            input.start2(renderer.createSurfaceTexture(id));
                                            // The pipeline is registered only after start
                                            // succeeds; on failure it is stopped and its surface
                                            // dropped, and the next pass tries again.
                                            ctrl.pipelines.put(key, input);
                                            key.toString();
                                            AdbHelper logger = AppUtils.appCache;
                                        } catch (Throwable e) {
                                            key.toString();
                                            e.getMessage();
                                            AdbHelper logger = AppUtils.appCache;
                                            try {
                                                input.stop();
                                            } catch (Throwable th) {
                                            }
                                            ctrl.releaseSurface(key);
                                        }
                                    }
                                } else {
                                    // With no recorded start, the last frame time is used, so
                                    // stall age is measured from whichever is known; a key missing
                                    // from lastFrame counts as "now" and never stalls.
                                    long local = ctrl.lastStart.getOrDefault(key, 0L).longValue();
                                    long lastFrame = ctrl.lastFrame.getOrDefault(key, Long.valueOf(now)).longValue();
                                    if (local <= 0) {
                                        local = lastFrame;
                                    }
                                    // Example: lastStart 0, lastFrame 12 s ago gives 12000 >
                                    // 10000, so the stream is torn down and a restart is
                                    // scheduled.
                                    if (now - local > 10000) {
                                        ctrl.onStreamStalled(key, "noFrame", now - local);
                                    }
                                }
                            }
                        }
                    }
                    ctrl.activeCount = active;
                    ctrl.lastCheckTime = SystemClock.elapsedRealtime();
                    if (!ctrl.released) {
                        // Re-arms itself every 5 s until the controller is released.
                        ctrl.thread.postDelayed(ctrl.checkTask, 5000);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                CameraGraphController ctrl2 = this.owner;
                if (!ctrl2.released && !ctrl2.pendingStop.isEmpty()) {
                    CameraKey[] keys2 = (CameraKey[]) ctrl2.pendingStop.toArray(new CameraKey[0]);
                    ctrl2.pendingStop.clear();
                    // Mode 2 drains pendingStop in one batch, clearing it before scheduleStop so
                    // keys added during the call are kept for a later pass.
                    ctrl2.scheduleStop(keys2, true);
                    if (ctrl2.pendingRelease.isEmpty()) {
                        ctrl2.scheduleIdle();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                CameraGraphController ctrl3 = this.owner;
                if (!ctrl3.released) {
                    ctrl3.release();
                    return;
                }
                return;
            default:
                CameraGraphController ctrl4 = this.owner;
                // Mode 4 is the idle shutdown; it clears idleTask first so cancelIdleTask does not
                // cancel a task that is already running.
                ctrl4.idleTask = null;
                // Shutdown happens only if nothing waits to be stopped or released; quitSafely
                // lets already queued messages finish.
                if (!ctrl4.released && ctrl4.pendingRelease.isEmpty() && ctrl4.pendingStop.isEmpty()) {
                    ctrl4.release();
                    ctrl4.thread.quitSafely();
                    return;
                }
                return;
        }
    }

    public GraphTask(CameraGraphController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
