/*
 * Keeps one shared registry of camera preview outputs that all feed from a single
 * CameraGraphController, which is created lazily and rebuilt once it reports itself released.
 * startPreview (a bird's-eye PanoTordeDex fed by a loaded calibration mesh) and
 * startRotatedPreview (a renderer chosen by createRenderer) each derive a CameraKey, register
 * stream aliases through getPreviewName and ensurePipeline, and attach an OutputSurface through
 * bindOutput. The unique name they return is the handle for later calls. Bird's-eye sessions are
 * kept in sessions, so setListener, updateCalibration and getFrame can reach their renderer and
 * mesh state, and stopPreview removes them and posts a teardown task to the controller.
 */
package app.fanout;

import android.content.Context;
import android.os.SystemClock;
import android.view.Surface;

import androidx.annotation.Nullable;

import app.avm.camera.BydAvmCameraInputFactory;
import app.avm.camera.PreviewSizeCache;
import app.tordedex.TordeDexParams;
import app.tordedex.TordeDexRenderer;
import app.tordedex.FrameBuffer;
import app.tordedex.LensModel;
import app.tordedex.PanoTordeDex;
import app.tordedex.ParkingSnapshot;
import app.tordedex.QuadRenderer;
import app.tordedex.TiledRenderer;
import app.camera.encoder.MultiTaskRunner;
import app.dispatch.CameraAlias;
import app.dispatch.CameraGraphController;
import app.dispatch.CameraKey;
import app.dispatch.CpuUpdateTask;
import app.dispatch.FrameAvailableListener;
import app.dispatch.GraphTask;
import app.dispatch.OutputSurface;
import app.dispatch.PipelineProvider;
import app.util.AppUtils;

import com.elreto.diplus.camera.fanout.avm.OemPanoBirdMeshLoader;
import com.elreto.diplus.camera.fanout.core.CameraBackend;
import com.elreto.diplus.camera.fanout.core.FanoutRenderMode;
import com.elreto.diplus.common.AdbHelper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class FanoutManager {
    /**
     * Shared instance; getInstance, obtain and isActive create or read it only while holding lock.
     */
    public static volatile FanoutManager instance;
    public static final Object lock = new Object();
    /**
     * Mesh cache for every mode other than HIGH_PRECISION; loadMesh reuses it while the camera id
     * stamp and source size still match.
     */
    public OemPanoBirdMeshLoader.CalibrationResult defaultMesh;
    public final boolean enabled;
    /**
     * Mesh cache for HIGH_PRECISION, kept apart so switching modes does not evict the other cache.
     */
    public OemPanoBirdMeshLoader.CalibrationResult highPrecisionMesh;
    /**
     * Null until ensurePipeline first runs; resetIfReleased and stopPreview set it back to null
     * once the controller reports released.
     */
    public volatile CameraGraphController pipeline;
    /**
     * Passed into each CameraAlias that buildStreams creates; the constructor fixes it to false.
     */
    public final boolean mirror;
    /**
     * Shared by all prefixes in uniqueName, so handles stay unique across the whole manager.
     */
    public final AtomicInteger idCounter = new AtomicInteger();
    /**
     * Maps a listener key to a copy of the CameraKeys it was bound with; stopPreview removes the
     * entry.
     */
    public final LinkedHashMap streamsByKey = new LinkedHashMap();
    /**
     * Maps a CameraKey to its alias name ("cam" plus the camera id); getPreviewName depends on
     * buildStreams having filled it.
     */
    public final LinkedHashMap previewNames = new LinkedHashMap();
    /**
     * Handle to PreviewEntry, filled only by startPreview, so rotated previews never appear here.
     */
    public final LinkedHashMap sessions = new LinkedHashMap();
    /**
     * Set by startPreview, recomputed from sessions by stopPreview, and cleared by
     * resetIfReleased; isActive reports it.
     */
    public volatile boolean active = false;

    @Nullable
    public volatile Context appContext;
    /**
     * Whatever this holds when startPreview runs becomes the new renderer's initial latestSample.
     */
    public ParkingSnapshot sharedState;
    /**
     * Never null: null inputs become DIRECT. setRenderMode forwards changes to a live controller.
     */
    public volatile FanoutRenderMode renderMode;

    /**
     * Per bird's-eye session state. width and height are the source size used to load and build
     * meshes, cachedMesh is the baseline lens parameters loaded lazily for that size, and lastMesh
     * is the calibration most recently accepted by updateCalibration. updateCalibration and
     * getFrame change the two mesh fields only while synchronized on the entry.
     */
    public static final class PreviewEntry {
        public final PanoTordeDex renderer;
        public final OemPanoBirdMeshLoader.CalibrationResult meshInfo;
        public final int width;
        public final int height;
        public LensModel cachedMesh;
        public LensModel lastMesh = null;

        public PreviewEntry(PanoTordeDex panoTordeDex, OemPanoBirdMeshLoader.CalibrationResult calibrationResult, int i, int i2) {
            this.renderer = panoTordeDex;
            this.meshInfo = calibrationResult;
            this.width = i;
            this.height = i2;
        }
    }

    /**
     * Picks the renderer for a preview. A panoramic strip from the default camera is split by
     * type: 0 gives a FrameBuffer, 1..4 give a TiledRenderer, and negative gives a NullRenderer.
     * Everything else falls through to a plain TordeDexRenderer.
     */
    public static QuadRenderer createRenderer(String str, CameraKey key, int cameraId, int type, int rotation) {
        // Panoramic strip: width more than four times the height
        boolean z = key.height > 0 && key.height * 4 < key.width;
        // This runs before the strip test, so a negative type on the default camera yields a
        // NullRenderer whatever the key's shape.
        if (AppUtils.isDefaultCameraId(cameraId) && type < 0) {
            return new NullRenderer(str);
        }
        int i = AppUtils.cameraIdMain;
        if (AppUtils.isDefaultCameraId(cameraId) && z && type == 0) {
            return (i != 3) ? new FrameBuffer(str, 2) : new FrameBuffer(str, 1);
        } else if (!AppUtils.isDefaultCameraId(cameraId) || !z || type < 1 || type > 4) {
            // Only rotations of 90 or 270 pass true; 0, 180 or any other value pass false.
            return new TordeDexRenderer(str, rotation == 90 || rotation == 270);
        } else {
            // type is passed as both the second and third arguments.
            return new TiledRenderer(str, type, type, rotation);
        }
    }

    public FanoutManager(@Nullable Context context, FanoutRenderMode fanoutRenderMode) {
        this.appContext = context == null ? null : context.getApplicationContext();
        this.enabled = true;
        this.mirror = false;
        this.renderMode = fanoutRenderMode == null ? FanoutRenderMode.DIRECT : fanoutRenderMode;
    }

    /**
     * Returns 0 when there is no manager or controller, or the controller is released. It returns
     * -1 when lastCheckTime was never set (not positive), lies ahead of the clock, or is more than
     * 20000 ms old; otherwise it returns the controller's activeCount. Example: lastCheckTime
     * 10000 and elapsedRealtime 35000 give 25000 ms, so the result is -1.
     */
    public static int getFrameAge(FanoutManager fanoutManager) {
        CameraGraphController cameraGraphController = fanoutManager == null ? null : fanoutManager.pipeline;
        if (cameraGraphController == null || cameraGraphController.released) {
            return 0;
        }
        long jElapsedRealtime = SystemClock.elapsedRealtime() - cameraGraphController.lastCheckTime;
        return (cameraGraphController.lastCheckTime <= 0 || jElapsedRealtime < 0 || jElapsedRealtime > 20000) ? -1 : cameraGraphController.activeCount;
    }

    /**
     * On the default camera, any type from -1 to 5 collapses to type 0 with a fallback width of
     * 5120. Other cameras or types keep their type and fall back to a width of 1280. The fallback
     * height is 720 in both cases.
     */
    public static CameraKey buildKey(int i, int i2) {
        if (AppUtils.isDefaultCameraId(i) && i2 >= -1 && i2 <= 5) {
            int[] iArr = sizeOrDefault(i, 5120);
            return new CameraKey(CameraBackend.BYD_AVM, i, 0, iArr[0], iArr[1]);
        }
        int[] iArr2 = sizeOrDefault(i, 1280);
        return new CameraKey(CameraBackend.BYD_AVM, i, i2, iArr2[0], iArr2[1]);
    }

    /**
     * Uses the cached size only when it has at least two entries and both of the first two are
     * positive, and returns a new array either way. Example: a null cache result with fallback
     * 1280 gives {1280, 720}.
     */
    public static int[] sizeOrDefault(int i, int i2) {
        int[] widthHeight = PreviewSizeCache.getSize(i);
        return (widthHeight == null || widthHeight.length < 2 || widthHeight[0] <= 0 || widthHeight[1] <= 0) ? new int[]{i2, 720} : new int[]{widthHeight[0], widthHeight[1]};
    }

    /**
     * Computes the output surface size from the key. Width and height are clamped to at least 1,
     * so the later height > 0 test always holds. Non-default cameras, keys that are not strips
     * (width no more than four times height) and negative types keep the full size. For a 5120x720
     * strip, types 0 and 5 give 2560x1440, types 1 to 4 give 1280x720, and any other type keeps
     * 5120x720.
     */
    public static int[] computeSize(CameraKey cameraKey, int cameraId, int type) {
        int width = Math.max(cameraKey.width, 1);
        int height = Math.max(cameraKey.height, 1);
        if (!AppUtils.isDefaultCameraId(cameraId)) {
            return new int[]{width, height};
        }
        boolean z = height > 0 && height * 4 < width;
        if (!z || type < 0) {
            return new int[]{width, height};
        }
        switch (type) {
            case 0:
            case 5:
                return new int[]{Math.max(width / 2, 1), height * 2};
            default:
                return (type < 1 || type > 4) ? new int[]{width, height} : new int[]{Math.max(width / 4, 1), height};
        }
    }

    /**
     * Uses the same type-0 key and 5120 fallback as buildKey, so it shares the strip stream with
     * rotated previews. loadMesh can throw IllegalStateException before anything is bound. Both
     * the renderer and the surface are sized 750x1446 regardless of the source size.
     */
    public final synchronized String startPreview(int cameraId, Surface surface, OemPanoBirdMeshLoader.PrecisionMode mode) {
        int[] widthHeight = sizeOrDefault(cameraId, 5120);
        CameraKey key = new CameraKey(CameraBackend.BYD_AVM, cameraId, 0, widthHeight[0], widthHeight[1]);
        OemPanoBirdMeshLoader.CalibrationResult calibrationResultLoadMesh = loadMesh(mode, widthHeight[0], widthHeight[1]);
        String previewName = getPreviewName(key);
        String strUniqueName = uniqueName("oem_bird_" + cameraId);
        // The lookupTable array is cloned, so this renderer does not share it with the cached
        // result that loadMesh may hand to later previews.
        PanoTordeDex panoTordeDex = new PanoTordeDex(previewName, calibrationResultLoadMesh.meshes, calibrationResultLoadMesh.carBodyPath, calibrationResultLoadMesh.wheelPath, calibrationResultLoadMesh.lookupTable == null ? null : calibrationResultLoadMesh.lookupTable.clone(), calibrationResultLoadMesh.flipped, 750, 1446);
        panoTordeDex.carConfig = calibrationResultLoadMesh.vehicleConfig;
        panoTordeDex.latestSample.set(this.sharedState);
        bindOutput(new OutputSurface(strUniqueName, surface, 750, 1446, panoTordeDex), key);
        // The session is registered only after binding succeeds, so a failure in bindOutput leaves
        // sessions and active untouched.
        this.sessions.put(strUniqueName, new PreviewEntry(panoTordeDex, calibrationResultLoadMesh, widthHeight[0], widthHeight[1]));
        this.active = true;
        int i = calibrationResultLoadMesh.vertexCount / 3;
        AdbHelper adbHelper = AppUtils.appCache;
        return strUniqueName;
    }

    /**
     * Builds the key and size from the camera and type, then binds a renderer from createRenderer.
     * Nothing is added to sessions, so setListener and updateCalibration return false for this
     * handle and getFrame throws.
     */
    public final synchronized String startRotatedPreview(int cameraId, int type, Surface surface, int rotation) {
        CameraKey cameraKey;
        int[] iArrComputeSize;
        cameraKey = buildKey(cameraId, type);
        String previewName = getPreviewName(cameraKey);
        iArrComputeSize = computeSize(cameraKey, cameraId, type);
        if (AppUtils.isDefaultCameraId(cameraId) && type >= 1 && type <= 4) {
            int i = iArrComputeSize[0];
            int i2 = iArrComputeSize[1];
        }
        String strUniqueName = uniqueName("preview_" + cameraId + "_" + type);
        bindOutput(new OutputSurface(strUniqueName, surface, iArrComputeSize[0], iArrComputeSize[1], createRenderer(previewName, cameraKey, cameraId, type, rotation)), cameraKey);
        return strUniqueName;
    }

    /**
     * Makes sure the controller knows the keys' aliases before posting the attach task, because
     * ensurePipeline may create the controller used on the next line. A null key array is stored
     * as an empty array; otherwise a copy is stored, so later changes by the caller do not reach
     * streamsByKey.
     */
    public final synchronized void bindOutput(FrameAvailableListener frameAvailableListener, CameraKey... cameraKeyArr) {
        ensurePipeline(cameraKeyArr);
        CameraGraphController cameraGraphController = this.pipeline;
        androidx.camera.core.processing.a task = new androidx.camera.core.processing.a(cameraGraphController, 9, frameAvailableListener, cameraKeyArr);
        cameraGraphController.execute(new MultiTaskRunner(task, 4));
        this.streamsByKey.put(frameAvailableListener.getKey(), cameraKeyArr == null ? new CameraKey[0] : cameraKeyArr.clone());
    }

    /**
     * Drops a controller that has released itself so the next ensurePipeline builds a fresh one.
     * Clearing sessions means handles from before the release no longer reach their PreviewEntry.
     */
    public final void resetIfReleased() {
        if (this.pipeline != null && this.pipeline.released) {
            this.sessions.clear();
            this.active = false;
            this.pipeline = null;
        }
    }

    /**
     * Keeps only non-null keys of the BYD_AVM backend and at most one alias per camera id, where
     * the first key seen wins. Example: keys for camera 3 with types 0 and 2 yield a single alias
     * "cam3" mapped to the type-0 key. Each alias is also recorded in previewNames.
     */
    public final CameraAlias[] buildStreams(CameraKey... cameraKeyArr) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        if (cameraKeyArr != null) {
            for (CameraKey cameraKey : cameraKeyArr) {
                if (cameraKey != null && cameraKey.backend == CameraBackend.BYD_AVM) {
                    String str = "cam" + cameraKey.cameraId;
                    if (!linkedHashMap2.containsKey(str)) {
                        linkedHashMap2.put(str, cameraKey);
                        linkedHashMap.put(cameraKey, new CameraAlias(str, cameraKey, this.mirror));
                    }
                }
            }
        }
        CameraAlias[] cameraAliasArr = (CameraAlias[]) linkedHashMap.values().toArray(new CameraAlias[0]);
        for (CameraAlias cameraAlias : cameraAliasArr) {
            this.previewNames.put(cameraAlias.key, cameraAlias.name);
        }
        return cameraAliasArr;
    }

    /**
     * A live controller receives the aliases as a posted update task. When there is none, a new
     * controller is built with one input provider, the current renderMode and the aliases.
     * resetIfReleased runs first so a released controller is never reused.
     */
    public final void ensurePipeline(CameraKey... cameraKeyArr) {
        resetIfReleased();
        if (this.pipeline != null) {
            CameraGraphController cameraGraphController = this.pipeline;
            CameraAlias[] cameraAliasArrBuildStreams = buildStreams(cameraKeyArr);
            androidx.constraintlayout.motion.widget.a task = new androidx.constraintlayout.motion.widget.a(29, cameraGraphController, cameraAliasArrBuildStreams);
            cameraGraphController.execute(new MultiTaskRunner(task, 4));
            return;
        }
        this.pipeline = new CameraGraphController(new PipelineProvider[]{new BydAvmCameraInputFactory(this.appContext, this.enabled)}, this.renderMode, buildStreams(cameraKeyArr));
    }

    /**
     * Registers the key first, so the lookup succeeds only if buildStreams accepted this exact
     * key. A null key or one from another backend ends in IllegalArgumentException.
     */
    public final String getPreviewName(CameraKey cameraKey) {
        ensurePipeline(cameraKey);
        String str = (String) this.previewNames.get(cameraKey);
        if (str != null) {
            return str;
        } else {
            throw new IllegalArgumentException("unsupported BYD preview key: " + cameraKey);
        }
    }

    /**
     * The cache stamp packs the four camera ids as decimal digits; for example, ids 1, 2, 3 and 4
     * give 1234. The cached result is reused only when that stamp and the source width and height
     * all match. A rebuild passes no lens parameters. On failure neither cache is replaced, and
     * the thrown IllegalStateException names the deepest cause while keeping the original
     * throwable as its cause.
     */
    public final OemPanoBirdMeshLoader.CalibrationResult loadMesh(OemPanoBirdMeshLoader.PrecisionMode mode, int w, int h) {
        OemPanoBirdMeshLoader.CalibrationResult existing = (mode == OemPanoBirdMeshLoader.PrecisionMode.HIGH_PRECISION) ? highPrecisionMesh : defaultMesh;
        if (existing != null) {
            Pattern pattern = OemPanoBirdMeshLoader.widthPattern;
            int indexCount = (AppUtils.cameraIdMain * 1000) + (AppUtils.cameraIdA * 100) + (AppUtils.cameraIdB * 10) + AppUtils.cameraIdC;
            if (existing.indexCount == indexCount && existing.cacheKey == w && existing.sourceHeight == h) {
                return existing;
            }
        }
        try {
            OemPanoBirdMeshLoader.CalibrationResult built = OemPanoBirdMeshLoader.buildMesh(mode, w, h, null);
            if (mode == OemPanoBirdMeshLoader.PrecisionMode.HIGH_PRECISION) {
                highPrecisionMesh = built;
            } else {
                defaultMesh = built;
            }
            return built;
        } catch (Throwable t) {
            Throwable root = t;
            while (root.getCause() != null) root = root.getCause();
            throw new IllegalStateException("load Pano bird mesh failed: " + root.getClass().getSimpleName() + ": " + root.getMessage(), t);
        }
    }

    /**
     * Reports false when no instance exists yet.
     */
    public static boolean isActive() {
        synchronized (lock) {
            return instance != null && instance.active;
        }
    }

    /**
     * A null or empty prefix is replaced by a fixed default. Example: the first call with
     * "oem_bird_3" returns "oem_bird_3-1".
     */
    public final String uniqueName(String str) {
        if (str == null || str.isEmpty()) {
            str = "byd";
        }
        return str + "-" + this.idCounter.incrementAndGet();
    }

    /**
     * Removes the session first so active reflects the remaining bird's-eye previews even when the
     * controller has already gone. If the controller was released, the reset clears state and
     * nothing is posted. Otherwise a CpuUpdateTask for the handle is posted. An unknown handle
     * still posts the task.
     */
    public final synchronized void stopPreview(String streamId) {
        sessions.remove(streamId);
        active = !sessions.isEmpty();
        resetIfReleased();
        if (pipeline == null) return;
        streamsByKey.remove(streamId);
        CameraGraphController cameraGraphController = this.pipeline;
        CpuUpdateTask cpuUpdateTask = new CpuUpdateTask(cameraGraphController, streamId, true, true, 0);
        cameraGraphController.execute(new MultiTaskRunner(cpuUpdateTask, 4));
        if (this.pipeline.released) {
            this.pipeline = null;
        }
    }

    /**
     * Hands the parameters to the renderer's frame reference; returns false for an unknown handle
     * or a rotated preview.
     */
    public final synchronized boolean setListener(String streamId, TordeDexParams dspTemp2) {
        PreviewEntry previewEntry;
        previewEntry = (PreviewEntry) this.sessions.get(streamId);
        if (previewEntry == null) return false;
        previewEntry.renderer.frame.set(dspTemp2);
        return true;
    }

    /**
     * Takes the manager lock only briefly, so a slow mesh build runs under the entry's lock alone
     * and other manager calls are not held up. The baseline must keep the same SDK version and the
     * same width and height for each of the four lenses, or the call throws
     * IllegalArgumentException. A new mesh is published only if the session is still registered.
     */
    public final boolean updateCalibration(String streamId, LensModel lensModelLoadParams) throws IOException {
        PreviewEntry previewEntry;
        synchronized (this) {
            previewEntry = (PreviewEntry) this.sessions.get(streamId);
        }
        if (previewEntry == null) return false;
        synchronized (previewEntry) {
            // If loadParams throws IOException, cachedMesh stays null and the next call tries
            // again.
            if (previewEntry.cachedMesh == null) {
                previewEntry.cachedMesh = OemPanoBirdMeshLoader.loadParams(previewEntry.width, previewEntry.height);
            }
            LensModel lensModel = previewEntry.cachedMesh;
            if (lensModelLoadParams.getSdkVersion() != lensModel.getSdkVersion()) {
                throw new IllegalArgumentException("原车 SDK 已变化");
            }
            for (int i = 0; i < 4; i++) {
                if (lensModelLoadParams.getWidth(i) != lensModel.getWidth(i) || lensModelLoadParams.getHeight(i) != lensModel.getHeight(i)) {
                    throw new IllegalArgumentException("原车镜头尺寸已变化");
                }
            }
            // Skip rebuilding the mesh when the calibration matches the last applied one
            boolean unchanged = false;
            LensModel last = previewEntry.lastMesh;
            // With no earlier calibration, input with no lens enabled counts as unchanged, because
            // the session already shows its original mesh.
            if (last == null) {
                if (!lensModelLoadParams.anyEnabled()) unchanged = true;
            } else if (lensModelLoadParams.getSdkVersion() == last.getSdkVersion()) {
                unchanged = true;
                for (int i = 0; i < 4; i++) {
                    if (lensModelLoadParams.isEnabled(i) == last.isEnabled(i)) {
                        if (lensModelLoadParams.isEnabled(i)) {
                            if (lensModelLoadParams.getAngle(i) != last.getAngle(i)) {
                                unchanged = false;
                                break;
                            }
                            // Compares the twelve values at indices i*13+2 through i*13+13 for
                            // each enabled lens; for example, lens 1 checks values[15] to
                            // values[26]. The break leaves only this inner loop, but the outer
                            // loop can only keep unchanged false, so the result holds.
                            for (int v = 1; v < 13; v++) {
                                int vIdx = i * 13 + 1 + v;
                                if (lensModelLoadParams.values[vIdx] != last.values[vIdx]) {
                                    unchanged = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        unchanged = false;
                        break;
                    }
                }
            }
            // The newest parameters are stored even when nothing changed, so getFrame and later
            // comparisons see them.
            if (unchanged) {
                previewEntry.lastMesh = lensModelLoadParams;
                return true;
            }
            // With no lens enabled, the session's original mesh is restored instead of a new one
            // being built.
            OemPanoBirdMeshLoader.CalibrationResult calibrationResultBuildMesh = lensModelLoadParams.anyEnabled() ? OemPanoBirdMeshLoader.buildMesh(OemPanoBirdMeshLoader.PrecisionMode.OEM_COMPAT, previewEntry.width, previewEntry.height, lensModelLoadParams) : previewEntry.meshInfo;
            synchronized (this) {
                // stopPreview may have removed or replaced the session during the build; in that
                // case the mesh is discarded and the call returns false.
                if (this.sessions.get(streamId) != previewEntry) {
                    return false;
                }
                // The renderer gets a clone of the meshes, not the result's own array.
                previewEntry.renderer.partsRef.set(calibrationResultBuildMesh.meshes.clone());
                previewEntry.lastMesh = lensModelLoadParams;
                return true;
            }
        }
    }

    /**
     * A null mode becomes DIRECT, and an unchanged mode is a no-op. Otherwise the mode is stored
     * for future controllers, and a live controller gets the new field value plus a GraphTask
     * posted on its thread.
     */
    public final synchronized void setRenderMode(FanoutRenderMode fanoutRenderMode) {
        FanoutRenderMode fanoutRenderMode2 = fanoutRenderMode == null ? FanoutRenderMode.DIRECT : fanoutRenderMode;
        if (this.renderMode == fanoutRenderMode2) {
            return;
        }
        this.renderMode = fanoutRenderMode2;
        resetIfReleased();
        if (this.pipeline != null) {
            CameraGraphController cameraGraphController = this.pipeline;
            cameraGraphController.renderMode = fanoutRenderMode2;
            cameraGraphController.thread.post2(new GraphTask(cameraGraphController, 0));
        }
    }

    /**
     * Creates an instance with no context and DIRECT mode when none exists; an existing instance
     * is returned as it is.
     */
    public static FanoutManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FanoutManager(null, FanoutRenderMode.DIRECT);
            } else if (instance.appContext != null) {
            }
            return instance;
        }
    }

    /**
     * The first caller's context and mode build the instance. Later callers fill in a missing
     * context and switch the mode, which takes the instance's lock while lock is held.
     */
    public static FanoutManager obtain(@Nullable Context context, FanoutRenderMode fanoutRenderMode) {
        synchronized (lock) {
            if (instance == null) {
                instance = new FanoutManager(context, fanoutRenderMode);
            } else {
                if (instance.appContext == null && context != null) {
                    instance.appContext = context.getApplicationContext();
                }
                instance.setRenderMode(fanoutRenderMode);
            }
            return instance;
        }
    }

    /**
     * Throws IllegalStateException once the session is gone. With dspTemp2 false, it returns the
     * last applied calibration if there is one; otherwise, or with dspTemp2 true, it returns the
     * baseline loaded for the session's source size.
     */
    public final LensModel getFrame(String streamId, boolean dspTemp2) throws IOException {
        PreviewEntry previewEntry;
        synchronized (this) {
            previewEntry = (PreviewEntry) this.sessions.get(streamId);
        }
        if (previewEntry == null) {
            throw new IllegalStateException("鸟瞰预览已关闭");
        }
        synchronized (previewEntry) {
            if (previewEntry.cachedMesh == null) {
                previewEntry.cachedMesh = OemPanoBirdMeshLoader.loadParams(previewEntry.width, previewEntry.height);
            }
            return dspTemp2 == false && previewEntry.lastMesh != null ? previewEntry.lastMesh : previewEntry.cachedMesh;
        }
    }
}
