package com.elreto.diplus.activity;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/// Handles the calibration screen's switches; the kind selects which one.
public final class FisheyeSwitchListener implements CompoundButton.OnCheckedChangeListener {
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
                // Events that come from setting switches in code are ignored.
                if (!activity0.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.binding.cropSwitch.setError(null);
                    activity0.binding.quadSwitch.setError(null);
                    FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                    scene.cropEnabled = checked;
                    // Crop and quad correction exclude each other.
                    if (checked && scene.quadEnabled) {
                        scene.quadEnabled = false;
                        final SwitchCompat quad = activity0.binding.quadSwitch;
                        // Saves and restores the flag so unchecking the other switch does not run
                        // its own listener.
                        final boolean suppressed = activity0.suppressSwitchEvents;
                        activity0.suppressSwitchEvents = true;
                        quad.setChecked(false);
                        activity0.suppressSwitchEvents = suppressed;
                        activity0.setQuadEnabled(false);
                    }
                    activity0.setCropEnabled(checked);
                    activity0.onSceneRestored();
                }
                return;
            }
            case 1: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.binding.cropSwitch.setError(null);
                    activity0.binding.quadSwitch.setError(null);
                    FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                    scene.quadEnabled = checked;
                    // Quad and crop exclude each other, as in the crop case.
                    if (checked && scene.cropEnabled) {
                        scene.cropEnabled = false;
                        final SwitchCompat crop = activity0.binding.cropSwitch;
                        final boolean suppressed = activity0.suppressSwitchEvents;
                        activity0.suppressSwitchEvents = true;
                        crop.setChecked(false);
                        activity0.suppressSwitchEvents = suppressed;
                        activity0.setCropEnabled(false);
                    }
                    activity0.setQuadEnabled(checked);
                    activity0.onSceneRestored();
                }
                return;
            }
            case 2: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.scenes[activity0.cameraIndex].autoOutputRotation = checked;
                    // The manual rotation row is enabled only when automatic rotation is off.
                    FisheyeDewarpCalibrationActivity.setRowEnabled(activity0.binding.outputRotationRow, !checked);
                    activity0.onSceneRestored();
                }
                return;
            }
            case 3: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.scenes[activity0.cameraIndex].outputMirror = checked;
                    activity0.onSceneRestored();
                }
                return;
            }
            case 4: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    // Bumps the sequence so a running conversion is treated as stale.
                    ++activity0.conversionSeq;
                    activity0.scenes[activity0.cameraIndex].dewarpEnabled = checked;
                    activity0.setControlsEnabled(checked);
                    activity0.onSceneRestored();
                }
                return;
            }
            case 5: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                // The live update setting is saved even during suppressed events; an update is
                // scheduled only when it is turned on.
                activity0.prefs.edit().putBoolean("live_update", checked).apply();
                if (checked) {
                    activity0.scheduleLiveUpdate();
                }
                return;
            }
            case 6: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.scenes[activity0.cameraIndex].autoFov = checked;
                    activity0.binding.fovSlider.slider.setEnabled(!checked);
                    activity0.binding.fovSlider.valueInput.setEnabled(!checked);
                    activity0.onSceneRestored();
                }
                return;
            }
            case 7: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.scenes[activity0.cameraIndex].fullEdge = checked;
                    activity0.onSceneRestored();
                }
                return;
            }
            case 8: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.scenes[activity0.cameraIndex].extendedRim = checked;
                    activity0.onSceneRestored();
                }
                return;
            }
            default: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                if (!activity.suppressSwitchEvents) {
                    activity0.clearBindings();
                    activity0.scenes[activity0.cameraIndex].customWindow = checked;
                    activity0.setWindowEnabled(checked);
                    activity0.onSceneRestored();
                }
            }
        }
    }
}
