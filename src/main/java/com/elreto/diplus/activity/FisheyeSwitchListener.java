/*
 * Writes each switch's state into the scene for the activity's current cameraIndex, enables or
 * disables the dependent rows, then calls onSceneChanged. Every kind except 5 does nothing while
 * activity.suppressListeners is set, and otherwise starts with clearCachedBindings. The crop and
 * quad handlers set that flag themselves around their own setChecked call, so the other switch's
 * listener returns without acting. Kind 5 only stores the live_update preference and may schedule
 * an update.
 */
package com.elreto.diplus.activity;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/// Handles the calibration screen's switches; the kind selects which one.
public final class FisheyeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Kinds 0 to 8 each have a case; any other value handles the custom window switch.
     */
    public final int kind;
    public final FisheyeDewarpCalibrationActivity activity;

    public FisheyeSwitchListener(final FisheyeDewarpCalibrationActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        switch (kind) {
            case 0: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity0.suppressListeners) {
                    activity0.clearCachedBindings();
                    // Errors on both the crop and the quad switch are cleared whenever either one
                    // is toggled.
                    activity0.binding.cropEnabled.setError(null);
                    activity0.binding.quadrilateralEnabled.setError(null);
                    FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                    scene.cropEnabled = checked;
                    // Crop and quad correction exclude each other.
                    if (checked && scene.quadEnabled) {
                        scene.quadEnabled = false;
                        final SwitchCompat quad = activity0.binding.quadrilateralEnabled;
                        // The previous suppressListeners value is saved and restored rather than
                        // reset to false, so it stays set for a caller that had already set it.
                        final boolean suppressed = activity0.suppressListeners;
                        activity0.suppressListeners = true;
                        quad.setChecked(false);
                        activity0.suppressListeners = suppressed;
                        activity0.setQuadRowsEnabled(false);
                    }
                    activity0.setCropRowsEnabled(checked);
                    activity0.onSceneChanged();
                }
                return;
            }
            case 1: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    activity0.binding.cropEnabled.setError(null);
                    activity0.binding.quadrilateralEnabled.setError(null);
                    FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                    scene.quadEnabled = checked;
                    // Mirrors kind 0: turning quad on while crop is on turns crop off with
                    // listeners suppressed, then disables the crop rows.
                    if (checked && scene.cropEnabled) {
                        scene.cropEnabled = false;
                        final SwitchCompat crop = activity0.binding.cropEnabled;
                        final boolean suppressed = activity0.suppressListeners;
                        activity0.suppressListeners = true;
                        crop.setChecked(false);
                        activity0.suppressListeners = suppressed;
                        activity0.setCropRowsEnabled(false);
                    }
                    activity0.setQuadRowsEnabled(checked);
                    activity0.onSceneChanged();
                }
                return;
            }
            case 2: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    activity0.scenes[activity0.cameraIndex].autoOutputRotation = checked;
                    // Automatic output rotation disables the manual rotation row, and the row is
                    // enabled again when the switch is turned off.
                    FisheyeDewarpCalibrationActivity.setRowEnabled(activity0.binding.outputRotationRow, !checked);
                    activity0.onSceneChanged();
                }
                return;
            }
            case 3: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    activity0.scenes[activity0.cameraIndex].outputMirror = checked;
                    activity0.onSceneChanged();
                }
                return;
            }
            case 4: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    // Toggling dewarping bumps conversionSeq, so any running conversion holds an
                    // older number, and turns the rest of the controls on or off.
                    ++activity0.conversionSeq;
                    activity0.scenes[activity0.cameraIndex].dewarpEnabled = checked;
                    activity0.setControlsEnabled(checked);
                    activity0.onSceneChanged();
                }
                return;
            }
            case 5: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                // This case is not guarded by suppressListeners, so a programmatic setChecked also
                // writes the preference. Turning the switch off only stores false and schedules
                // nothing.
                activity0.prefs.edit().putBoolean("live_update", checked).apply();
                if (checked) {
                    activity0.scheduleLiveUpdate();
                }
                return;
            }
            case 6: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    activity0.scenes[activity0.cameraIndex].autoFov = checked;
                    // With automatic FOV the FOV slider and its input are disabled; the view
                    // selector click handler also skips validating the FOV row then.
                    activity0.binding.fovRow.slider.setEnabled(!checked);
                    activity0.binding.fovRow.valueInput.setEnabled(!checked);
                    activity0.onSceneChanged();
                }
                return;
            }
            case 7: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    activity0.scenes[activity0.cameraIndex].fullEdge = checked;
                    activity0.onSceneChanged();
                }
                return;
            }
            case 8: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    activity0.scenes[activity0.cameraIndex].extendedRim = checked;
                    activity0.onSceneChanged();
                }
                return;
            }
            default: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressListeners) {
                    activity0.clearCachedBindings();
                    // The custom window switch enables the window position and size rows only
                    // while it is on.
                    activity0.scenes[activity0.cameraIndex].customWindow = checked;
                    activity0.setWindowRowsEnabled(checked);
                    activity0.onSceneChanged();
                }
            }
        }
    }
}
