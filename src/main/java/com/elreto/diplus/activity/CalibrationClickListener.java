/*
 * Handles the calibration screen's buttons by kind: 0 syncs the controls and hides the panel, 1
 * shows the panel, 2 resets everything to defaults, and any other kind closes the activity.
 */
package com.elreto.diplus.activity;

import android.view.View;

import app.tordedex.TordeDexParams;

/**
 * Button handlers of the bird-view calibration screen, selected by {@code kind}.
 */
public final class CalibrationClickListener implements View.OnClickListener {
    public final int kind;
    public final TordeDexCalibrationActivity activity;

    public CalibrationClickListener(TordeDexCalibrationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        TordeDexCalibrationActivity f = this.activity;
        switch (i) {
            case 0:
                f.syncControls();
                f.showPanel(false);
                break;
            case 1:
                f.showPanel(true);
                break;
            case 2:
                // Reset to the default parameters and lens model.
                f.params = TordeDexParams.defaultParams();
                // editedLens takes the default lens model, and noLensModel ends true exactly when
                // that default is null.
                f.noLensModel = (f.editedLens = f.defaultLensModel) == null;
                f.modelSummary = null;
                // The summary is cleared and the screen marked modified before refreshing, so the
                // UI, the controls and the preview all pick up the reset defaults.
                f.modified = true;
                f.refreshUi();
                f.syncControls();
                f.schedulePreview();
                f.showPanel(false);
                break;
            default:
                f.finish();
                break;
        }
    }
}
