package app.dispatch;

import android.os.Looper;

import app.util.AppUtils;
import app.util.CallbackThread;
import com.elreto.diplus.camera.fanout.core.CameraBackend;
import com.elreto.diplus.camera.fanout.core.FanoutRenderMode;
import com.elreto.diplus.common.AdbHelper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Owns camera pipelines keyed by CameraKey and feeds them into one FanoutRenderer. The maps are
 * changed on the controller thread; runOnThread moves work there.
 */
public final class CameraGraphController {
    /**
     * The restart delay grows with consecutive restarts and stays at the last entry: restarts 1,
     * 2, 3, 4+ wait 1, 3, 5, 10 s.
     */
    public static final long[] RETRY_BACKOFF_MS = new long[] { 1000, 3000, 5000, 10000 };
    private static final long STOP_DELAY_MS = 1000;
    public final LinkedHashMap<CameraKey, CameraAlias> outputsByKey = new LinkedHashMap<>();
    public final LinkedHashMap<String, CameraAlias> outputsByName = new LinkedHashMap<>();
    public final LinkedHashMap<CameraBackend, PipelineProvider> providers = new LinkedHashMap<>();
    public final LinkedHashMap<CameraKey, Pipeline> pipelines = new LinkedHashMap<>();
    public final LinkedHashMap<CameraKey, Integer> refCounts = new LinkedHashMap<>();
    public final LinkedHashSet<CameraKey> pendingStop = new LinkedHashSet<>();
    public final LinkedHashMap<CameraKey, Runnable> pendingRelease = new LinkedHashMap<>();
    public final LinkedHashMap<CameraKey, Long> lastStart = new LinkedHashMap<>();
    public final LinkedHashMap<CameraKey, Long> lastFrame = new LinkedHashMap<>();
    public final LinkedHashMap<CameraKey, Runnable> stopTasks = new LinkedHashMap<>();
    public final LinkedHashMap<CameraKey, Runnable> restartTasks = new LinkedHashMap<>();
    public final LinkedHashMap<CameraKey, Integer> restartCounts = new LinkedHashMap<>();
    /** The camera keys each bound output uses, by output key, so unbinding can release them. */
    public final LinkedHashMap<String, CameraKey[]> outputKeys = new LinkedHashMap<>();
    public final CallbackThread thread;
    public final FanoutRenderer renderer;
    public final GraphTask checkTask = new GraphTask(this, 1);
    public final String name = "byd-global";
    public volatile FanoutRenderMode renderMode;
    public GraphTask idleTask;
    public boolean initialized;
    public volatile boolean released;
    public volatile int activeCount = -1;
    public volatile long lastCheckTime;

    public CameraGraphController(PipelineProvider[] providers, FanoutRenderMode renderMode, CameraAlias... outputs) {
        this.renderMode = renderMode;
        for (PipelineProvider provider : providers) {
            this.providers.put(provider.backend(), provider);
        }
        for (CameraAlias output : outputs) {
            outputsByKey.put(output.key, output);
            outputsByName.put(output.name, output);
            // Every configured output starts with zero references and zero timestamps, so later
            // lookups always find an entry.
            refCounts.put(output.key, 0);
            lastStart.put(output.key, 0L);
            lastFrame.put(output.key, 0L);
            restartCounts.put(output.key, 0);
        }
        FanoutRenderer fanoutRenderer = new FanoutRenderer(outputs);
        fanoutRenderer.setRenderMode(renderMode);
        renderer = fanoutRenderer;
        // This must be set before the renderer reports frames or stalls; until then those reports
        // are dropped.
        renderer.hub = new GraphStallCallback(this);
        thread = new CallbackThread("CameraGraphCtl-" + name);
        thread.start();
    }

    public static void logStreams(CameraKey[] keys) {
        int i = 0;
        while (i < keys.length) {
            CameraKey key = keys[i];
            StringBuilder sb = new StringBuilder();
            sb.append(key.backend);
            sb.append(":").append(key.cameraId);
            sb.append(":").append(key.mode);
            sb.append(":").append(key.width);
            sb.append("x").append(key.height);
            i++;
        }
    }

    /**
     * Cancels any pending restart, then stops the pipeline. The finally block releases the surface
     * and zeroes timestamps even if stop throws, and the exception still propagates.
     */
    public final void stopStream(CameraKey key) {
        LinkedHashMap<CameraKey, Long> frames = lastFrame;
        LinkedHashMap<CameraKey, Long> starts = lastStart;
        Runnable restart = restartTasks.remove(key);
        if (restart != null) {
            thread.cancelCallback(restart);
            Objects.toString(key);
            AdbHelper logger = AppUtils.appCache;
        }
        Pipeline pipeline = pipelines.remove(key);
        if (pipeline == null) {
            return;
        }
        try {
            pipeline.setCallback(null);
            pipeline.stop();
        } finally {
            releaseSurface(key);
            starts.put(key, 0L);
            frames.put(key, 0L);
            Objects.toString(key);
            AdbHelper logger = AppUtils.appCache;
        }
    }

    public final void release() {
        // The flag is set first so the periodic, restart and idle tasks that run now see released
        // and do nothing.
        released = true;
        cancelIdleTask();
        Runnable[] stops = (Runnable[]) stopTasks.values().toArray(new Runnable[0]);
        for (Runnable r : stops) {
            thread.cancelCallback(r);
        }
        stopTasks.clear();
        Runnable[] restarts = (Runnable[]) restartTasks.values().toArray(new Runnable[0]);
        for (Runnable r2 : restarts) {
            thread.cancelCallback(r2);
        }
        restartTasks.clear();
        thread.cancelCallback(checkTask);
        pendingRelease.clear();
        pendingStop.clear();
        // Copied first because stopStream removes entries from pipelines.
        CameraKey[] active = (CameraKey[]) pipelines.keySet().toArray(new CameraKey[0]);
        for (CameraKey key : active) {
            stopStream(key);
        }
        for (CameraKey key2 : refCounts.keySet()) {
            refCounts.put(key2, 0);
        }
        FanoutRenderer fanoutRenderer = this.renderer;
        CallbackThread glThread = fanoutRenderer.glThread;
        if (glThread != null) {
            // GL teardown is queued before quitSafely so it runs before the GL thread ends;
            // glThread is nulled so a second release skips this block.
            fanoutRenderer.runOnHub(new GlRenderTask(fanoutRenderer, 2));
            glThread.quitSafely();
            fanoutRenderer.glThread = null;
        }
        AdbHelper logger = AppUtils.appCache;
    }

    public final Pipeline createPipeline(CameraKey key) {
        PipelineProvider provider = providers.get(key.backend);
        // Throws if no provider is registered for the key type or the provider rejects the key;
        // callers must catch this.
        if (provider == null || !provider.supports(key)) {
            throw new IllegalStateException("no provider for key=" + key);
        }
        return provider.createInput(key);
    }

    public final void releaseSurface(CameraKey key) {
        CameraAlias output = outputsByKey.get(key);
        // Does nothing until initialized is set, so no surface release is queued before the
        // renderer has inputs.
        if (output != null && initialized) {
            try {
                FanoutRenderer fanoutRenderer = renderer;
                String str = output.name;
                fanoutRenderer.getClass();
                fanoutRenderer.runOnHub(new InputTask(fanoutRenderer, str, 1));
            } catch (Throwable e) {
                Objects.toString(key);
                e.getMessage();
                AdbHelper logger = AppUtils.appCache;
            }
        }
    }

    public final void scheduleIdle() {
        cancelIdleTask();
        // Idle shutdown is not armed while stops are still pending; mode 2 calls this again once
        // it has drained them.
        if (!pendingStop.isEmpty()) {
            return;
        }
        GraphTask task = new GraphTask(this, 4);
        idleTask = task;
        thread.postDelayed(task, STOP_DELAY_MS);
        AdbHelper logger = AppUtils.appCache;
    }

    public final void onStreamStalled(CameraKey key, String reason, long intervalMs) {
        // Stalls on unreferenced or already-restarting streams are ignored, so repeated stall
        // reports cause only one restart.
        if (released || refCount(key) <= 0) {
            return;
        }
        if (this.restartTasks.containsKey(key)) {
            return;
        }
        cancelStop(key);
        CameraAlias output = this.outputsByKey.get(key);
        if (output == null) {
            return;
        }
        try {
            FanoutRenderer fanoutRenderer = this.renderer;
            String str = output.name;
            fanoutRenderer.getClass();
            // The renderer input is paused before the pipeline stops, so no stale frame is drawn
            // in between.
            fanoutRenderer.runOnHub(new InputTask(fanoutRenderer, str, 0));
        } catch (Throwable e) {
            Objects.toString(key);
            e.toString();
            AdbHelper logger = AppUtils.appCache;
        }
        Pipeline pipeline = this.pipelines.remove(key);
        if (pipeline != null) {
            this.lastStart.put(key, 0L);
            this.lastFrame.put(key, 0L);
            Objects.toString(key);
            refCount(key);
            AdbHelper logger = AppUtils.appCache;
            try {
                pipeline.setCallback(null);
                pipeline.stop();
            } catch (Throwable e2) {
                Objects.toString(key);
                e2.getMessage();
                AdbHelper logger2 = AppUtils.appCache;
            }
        }
        releaseSurface(key);
        scheduleRestart(key, output, reason, intervalMs);
    }

    public final void scheduleRestart(CameraKey key, CameraAlias output, String reason, long duration) {
        // The count is never reset here, so the backoff keeps growing across stalls for this key.
        int count = (this.restartCounts.getOrDefault(key, 0).intValue() + 1);
        this.restartCounts.put(key, count);
        // min(count-1, 3) keeps the index inside the four-entry table.
        long delay = RETRY_BACKOFF_MS[Math.min(count - 1, 3)];
        androidx.camera.core.e restart = new androidx.camera.core.e(this, key, output, reason, duration, 1);
        this.restartTasks.put(key, restart);
        // lastFrame is pushed forward by the delay, so the stall check gives the restart its full
        // 10 s from when it actually runs.
        this.lastFrame.put(key, System.currentTimeMillis() + delay);
        this.thread.postDelayed(restart, delay);
    }

    public final void cancelStop(CameraKey key) {
        Runnable task = this.stopTasks.remove(key);
        if (task != null) {
            this.thread.cancelCallback(task);
            Objects.toString(key);
            AdbHelper logger = AppUtils.appCache;
        }
    }

    public final int refCount(CameraKey key) {
        Integer counter = this.refCounts.get(key);
        if (counter == null) {
            return 0;
        }
        return counter.intValue();
    }

    /** Queues an action on the control thread (its call() does the work). */
    public final void execute(GraphAction<?> task) {
        thread.post2(task::call);
    }

    // Runs the action on the control thread and blocks until it has finished
    public final <T> T runOnThread(GraphAction<T> action) {
        Looper looper = Looper.myLooper();
        if (looper == this.thread.getLooper()) {
            return action.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        this.thread.post2(() -> {
            try {
                result.set(action.call());
            } catch (Throwable t) {
                error.set(t);
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await();
            Throwable e = error.get();
            if (e != null) {
                if (e instanceof RuntimeException) {
                    throw ((RuntimeException) e);
                }
                if (e instanceof Error) {
                    throw ((Error) e);
                }
                throw new IllegalStateException(e);
            }
            return result.get();
        } catch (InterruptedException e12) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("camera graph control interrupted", e12);
        }
    }

    public final void cancelIdleTask() {
        GraphTask task = this.idleTask;
        if (task != null) {
            this.thread.cancelCallback(task);
            this.idleTask = null;
            AdbHelper logger = AppUtils.appCache;
        }
    }

    public final void scheduleStop(CameraKey[] keys, boolean immediate) {
        for (CameraKey key : keys) {
            // The reference count is read on the control thread, decremented and floored at 0, so
            // an extra stop cannot go negative.
            int count = Math.max(((Integer) runOnThread(() -> refCount(key))).intValue() - 1, 0);
            this.refCounts.put(key, count);
                    // Only a last release with immediate set schedules the stop, delayed by
                    // STOP_DELAY_MS so a quick re-request can cancel it via cancelStop.
                    if (count == 0 && immediate) {
                        cancelStop(key);
                        Runnable restart = this.restartTasks.remove(key);
                        if (restart != null) {
                            this.thread.cancelCallback(restart);
                            Objects.toString(key);
                            AdbHelper logger = AppUtils.appCache;
                        }
                        Runnable task = new androidx.constraintlayout.motion.widget.a(28, this, key);
                        this.stopTasks.put(key, task);
                this.thread.postDelayed(task, STOP_DELAY_MS);
                Objects.toString(key);
                AdbHelper logger = AppUtils.appCache;
            }
        }
    }

    public interface GraphAction<T> {
        T call();
    }
}
