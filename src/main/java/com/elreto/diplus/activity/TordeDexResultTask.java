/*
 * Applies the result of a background lens load (type 0) or save (type 1) to
 * TordeDexCalibrationActivity. The constructor overload fixes the type, and run dispatches on it.
 * Both paths do nothing once the activity is destroyed. The index is compared with
 * activity.generation: a load is ignored entirely on a mismatch, while a save still clears its
 * saving flag and skips only the status text.
 */
package com.elreto.diplus.activity;

import app.tordedex.LensModel;
import com.elreto.diplus.R;

import java.util.Arrays;
import java.util.Objects;

public final class TordeDexResultTask implements Runnable {
    public final int taskType;
    public final TordeDexCalibrationActivity activity;

    /**
     * The generation the work was started for; compared with activity.generation to tell whether
     * the result is still current.
     */
    public final int index;

    public final boolean flag;
    public final Object data;
    public final Object extra;

    public TordeDexResultTask(
        final TordeDexCalibrationActivity activity, final int index, final boolean flag,
        final float[] data, final LensModel extra) {
        this.taskType = 1;
        this.activity = activity;
        this.index = index;
        this.flag = flag;
        this.data = data;
        this.extra = extra;
    }

    public TordeDexResultTask(
        final TordeDexCalibrationActivity activity, final int index, final double[] data,
        final double[] extra, final boolean flag) {
        this.taskType = 0;
        this.activity = activity;
        this.index = index;
        this.data = data;
        this.extra = extra;
        this.flag = flag;
    }

    private void run0() {
        final TordeDexCalibrationActivity activity = this.activity;
        final int index = this.index;
        final double[] data = (double[]) this.data;
        final double[] extra = (double[]) this.extra;
        final boolean flag = this.flag;
        // A stale result changes nothing, not even the loading flag; for example, with generation
        // 3, a task carrying index 2 is dropped.
        if (!activity.destroyed && index == activity.generation) {
            activity.loading = false;
            activity.refreshActions();
            // Both arrays are needed. data becomes deviceLens; extra becomes editedLens only when
            // no edit exists and applyAfterLoad is false. With applyAfterLoad, the edit is
            // replaced by the device calibration.
            if (data != null && extra != null) {
                final LensModel calibration = new LensModel(data);
                activity.deviceLens = calibration;
                if (!activity.applyAfterLoad) {
                    final LensModel current = activity.editedLens;
                    if (current == null) {
                        activity.editedLens = new LensModel(extra);
                    }
                } else {
                    activity.editedLens = calibration;
                }
                activity.refreshLensViews();
            }
            activity.binding.statusText.setText(
                flag ? R.string.bird_view_ready : R.string.bird_view_error);
            // Applies only after a successful load, and only when auto-apply is checked or the
            // load asked for it; applyAfterLoad is cleared afterwards whatever the outcome.
            if (flag && (activity.binding.autoApply.isChecked() || activity.applyAfterLoad)) {
                activity.applyCalibration(false);
            }
            activity.applyAfterLoad = false;
            // A successful load that still left deviceLens null overwrites the ready text with the
            // read-failed message.
            if (flag && activity.deviceLens == null) {
                activity.binding.statusText.setText(
                    R.string.bird_lens_read_failed);
            }
        }
    }

    private void run1() {
        final TordeDexCalibrationActivity activity = this.activity;
        final int index = this.index;
        final boolean flag = this.flag;
        final float[] orbits = (float[]) this.data;
        final LensModel calibration = (LensModel) this.extra;
        if (!activity.destroyed) {
            // The saving flag is cleared whatever the generation; only the status text depends on
            // the generation matching.
            activity.saving = false;
            activity.refreshActions();
            if (index == activity.generation) {
                activity.binding.statusText.setText(
                    flag ? R.string.bird_view_saved : R.string.bird_view_error);
            }
            // Compares the params and lens captured for the save with the activity's current ones;
            // if either differs, the edits made during the save are reported through
            // onLensChanged.
            if (!Arrays.equals(orbits, activity.params) || !Objects.equals(calibration, activity.editedLens)) {
                activity.onLensChanged();
            }
        }
    }

    @Override
    public void run() {
        if (taskType == 0) {
            run0();
            return;
        }
        run1();
    }
}
