/*
 * Routes checked events from three MaterialButtonToggleGroups into
 * FisheyeDewarpCalibrationActivity, with kind choosing the group: 0 picks the camera, 1 picks the
 * lens model of the current camera's scene, and any other value picks that scene's display mode.
 * Each branch finds the checked button id's index by a linear search of the activity's matching id
 * array, then updates activity state and asks the activity to refresh. Nothing changes for
 * unchecked events, for ids not in the array, or while activity.suppressListeners is set.
 */
package com.elreto.diplus.activity;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class CalibrationToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    /**
     * Selects which toggle group this listener serves. It is fixed at construction and read on
     * every event.
     */
    public final int kind;
    public final FisheyeDewarpCalibrationActivity activity;

    public CalibrationToggleListener(FisheyeDewarpCalibrationActivity fisheyeDewarpCalibrationActivity, int kind) {
        this.kind = kind;
        this.activity = fisheyeDewarpCalibrationActivity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        switch (this.kind) {
            case 0:
                if (isChecked) {
                    int cameraIndex = 0;
                    // This guard comes before the search, so while the activity holds
                    // suppressListeners, no selection here reaches its state.
                    if (this.activity.suppressListeners) {
                        return;
                    }
                    while (true) {
                        // The bound 4 is the number of CAMERA_IDS entries searched. An id found at
                        // index 2 makes camera 2 current, and an id not found leaves everything
                        // unchanged.
                        if (cameraIndex < 4) {
                            if (FisheyeDewarpCalibrationActivity.CAMERA_IDS[cameraIndex] == checkedId) {
                                this.activity.clearCachedBindings();
                                // Camera and model changes bump conversionSeq; the display branch
                                // below does not.
                                this.activity.conversionSeq++;
                                // cameraIndex must be set before refreshViews and
                                // scheduleLiveUpdate run, so they read the newly selected camera.
                                this.activity.cameraIndex = cameraIndex;
                                // 8 is View.GONE, so every accepted change hides oemReadWarning.
                                this.activity.binding.oemReadWarning.setVisibility(8);
                                this.activity.refreshViews();
                                this.activity.scheduleLiveUpdate();
                                break;
                            }
                            cameraIndex++;
                        } else {
                            break;
                        }
                    }
                } else {
                    int[] cameraIds = FisheyeDewarpCalibrationActivity.CAMERA_IDS;
                    this.activity.getClass();
                }
                break;
            case 1:
                if (isChecked) {
                    int modelIndex = 0;
                    if (this.activity.suppressListeners) {
                        return;
                    }
                    while (true) {
                        if (modelIndex < 3) {
                            if (FisheyeDewarpCalibrationActivity.MODEL_IDS[modelIndex] == checkedId) {
                                this.activity.clearCachedBindings();
                                this.activity.conversionSeq++;
                                // The model index is stored in the current camera's scene, so each
                                // camera keeps its own model. It is persisted for that camera
                                // before the parameter rows are rebuilt for the new model.
                                this.activity.scenes[this.activity.cameraIndex].model = modelIndex;
                                this.activity.binding.oemReadWarning.setVisibility(8);
                                this.activity.savePreferences(this.activity.scenes[this.activity.cameraIndex], this.activity.cameraIndex);
                                this.activity.rebuildParameterRows();
                                this.activity.showCommand();
                                this.activity.scheduleLiveUpdate();
                                break;
                            }
                            modelIndex++;
                        } else {
                            break;
                        }
                    }
                } else {
                    int[] cameraIds = FisheyeDewarpCalibrationActivity.CAMERA_IDS;
                    this.activity.getClass();
                }
                break;
            default:
                if (isChecked) {
                    int displayIndex = 0;
                    if (this.activity.suppressListeners) {
                        return;
                    }
                    while (true) {
                        // There are two display buttons: index 0 sets the scene's meter flag to
                        // false and index 1 sets it to true.
                        if (displayIndex < 2) {
                            if (FisheyeDewarpCalibrationActivity.DISPLAY_IDS[displayIndex] == checkedId) {
                                this.activity.clearCachedBindings();
                                FisheyeDewarpCalibrationActivity.DewarpScene fisheyeDewarpDisplayScene = this.activity.scenes[this.activity.cameraIndex];
                                boolean useSecondDisplay = true;
                                if (displayIndex != 1) {
                                    useSecondDisplay = false;
                                }
                                fisheyeDewarpDisplayScene.meter = useSecondDisplay;
                                // Unlike the other branches, refreshing after a display change is
                                // left entirely to onSceneChanged.
                                this.activity.onSceneChanged();
                                break;
                            }
                            displayIndex++;
                        } else {
                            break;
                        }
                    }
                } else {
                    int[] cameraIds = FisheyeDewarpCalibrationActivity.CAMERA_IDS;
                    this.activity.getClass();
                }
                break;
        }
    }
}
