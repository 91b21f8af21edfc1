/*
 * Runs one of two jobs, picked by which constructor built the task and recorded in kind. The
 * calibration job takes a finished lens conversion and applies it to a
 * FisheyeDewarpCalibrationActivity. It drops results that are stale or failed, formats the model
 * values into the scene for that camera, then saves, refreshes and reports. The pipeline job
 * filters events from a CameraGraphController. A fatal event from the pipeline that is current for
 * its key goes to the renderer's GL thread when one exists, and also to the stall handler. The
 * shared fields take a different meaning in each job.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;

import format.CalibrationFormatter;
import app.tordedex.LensFactory;
import app.dispatch.CameraKey;
import app.dispatch.CameraAlias;
import app.dispatch.CameraGraphController;
import app.dispatch.FanoutRenderer;
import app.dispatch.Pipeline;

/**
 * Either applies a finished lens conversion to the fisheye calibration screen
 * ({@code kind == 0}) or handles a fatal pipeline event ({@code kind == 1}).
 */
public final class CalibrationResultTask implements Runnable {
    /**
     * Set to 0 by the calibration constructor and 1 by the pipeline constructor; run() sends every
     * value other than 0 to the pipeline branch.
     */
    public final int kind;
    /**
     * For kind 0, payload holds the LensModel and message holds the error text. For kind 1,
     * payload holds the CameraKey and message holds the Pipeline.
     */
    public final Object target;
    public final Object payload;
    public final Object message;
    /**
     * For kind 0, arg1 to arg3 are the request id, camera index and model id. For kind 1 they are
     * the event type and its two arguments.
     */
    public final int arg1;
    public final int arg2;
    public final int arg3;

    /**
     * model may be null for a failed conversion, in which case commandText is shown as the error.
     */
    public CalibrationResultTask(FisheyeDewarpCalibrationActivity target, int requestId, int cameraIndex, LensFactory.LensModel model, String commandText, int modelId) {
        this.kind = 0;
        this.target = target;
        this.arg1 = requestId;
        this.arg2 = cameraIndex;
        this.payload = model;
        this.message = commandText;
        this.arg3 = modelId;
    }

    public CalibrationResultTask(CameraGraphController target, CameraKey key, Pipeline instance, int type, int arg1, int arg2) {
        this.kind = 1;
        this.target = target;
        this.payload = key;
        this.message = instance;
        this.arg1 = type;
        this.arg2 = arg1;
        this.arg3 = arg2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FisheyeDewarpCalibrationActivity g = (FisheyeDewarpCalibrationActivity) this.target;
                int i2 = this.arg1;
                int i3 = this.arg2;
                LensFactory.LensModel q = (LensFactory.LensModel) this.payload;
                String errorText = (String) this.message;
                int modelId = this.arg3;
                // The busy flag is cleared first, so it resets even when the result is then
                // dropped or the screen is gone.
                g.converting = false;
                if (g.destroyed) return;
                g.updateConversionInfo();
                // A result is stale when a newer request moved conversionSeq on or another camera
                // is selected. For example, requestId 3 against conversionSeq 4 is discarded. The
                // stale notice is skipped once the screen is stopped.
                if (g.stoppedFlag || i2 != g.conversionSeq || i3 != g.cameraIndex) {
                    if (!g.stoppedFlag)
                        g.showStatus(R.string.fisheye_dewarp_conversion_stale, R.color.modern_text_secondary);
                    return;
                }
                // A null model means the conversion failed, so only the error text is posted, in
                // the danger color.
                if (q == null) {
                    g.postStatus(R.color.modern_danger, errorText);
                    return;
                }
                FisheyeDewarpCalibrationActivity.DewarpScene scene = g.scenes[i3];
                // Two leading values followed by the model coefficients.
                String[] texts = new String[q.coefficients.length + 2];
                texts[0] = FisheyeDewarpCalibrationActivity.formatNumber(
                    q.calibration.model.getWidth(0));
                texts[1] = FisheyeDewarpCalibrationActivity.formatNumber(
                    q.calibration.model.getHeight(0));
                for (int i5 = 0; i5 < q.coefficients.length; i5++)
                    texts[i5 + 2] = FisheyeDewarpCalibrationActivity.formatNumber(
                        q.coefficients[i5]);
                // Model id 1 fills piParams. Any other id fills cvParams and also stores the
                // model's fov in cvPiT.
                if (modelId == 1) {
                    scene.piParams = texts;
                } else {
                    scene.cvParams = texts;
                    scene.cvPiT = q.fov;
                }
                scene.model = modelId;
                scene.setActiveAngleLimit(q.calibration.model.getAngle(0));
                scene.commandModel = modelId;
                scene.commandText = CalibrationFormatter.describe(g, q.calibration);
                // Only ids 1 and 2 set an availability flag; other ids set neither.
                if (scene.model == 1) scene.hasPi = true;
                if (scene.model == 2) scene.hasCv = true;
                g.savePreferences(scene, i3);
                // Bumped after applying, so another pending result that carries the same request
                // id now fails the staleness check.
                g.conversionSeq++;
                g.refreshViews();
                g.postStatus(R.color.modern_success, scene.commandText);
                g.scheduleLiveUpdate();
                break;
            }
            default: {
                CameraGraphController recorder = (CameraGraphController) this.target;
                CameraKey key = (CameraKey) this.payload;
                Pipeline instance = (Pipeline) this.message;
                int type = this.arg1;
                int code = this.arg2;
                int info = this.arg3;
                // A released controller ignores all events.
                if (recorder.released) return;
                // Only these event types are treated as fatal.
                switch (type) { case 8: case 1000: case 1002: case -10086: break; default: return; }
                // The pipeline is compared by identity, so events from a pipeline already replaced
                // for this key are dropped.
                if (recorder.pipelines.get(key) != instance) {
                    return;
                }
                // The event is ignored when a restart is already queued for the key or when no
                // reference to the key is held.
                if (recorder.restartTasks.containsKey(key) || recorder.refCount(key) <= 0) {
                    return;
                }
                // For example, type 8 with arguments 3 and 0 gives
                // "fatalEvent:type=8,arg1=3,arg2=0".
                String message = "fatalEvent:type=" + type + ",arg1=" + code + ",arg2=" + info;
                CameraAlias output = recorder.outputsByKey.get(key);
                // The renderer is told only when the key has an output alias and a GL thread
                // exists; the stall handler below runs either way.
                if (output != null) {
                    FanoutRenderer renderer = recorder.renderer;
                    String name = output.name;
                    var glThread = renderer.glThread;
                    if (glThread != null) {
                        glThread.post2(new androidx.camera.core.processing.a(renderer, 12, name, message));
                    }
                }
                recorder.onStreamStalled(key, message, 0L);
                break;
            }
        }
    }
}
