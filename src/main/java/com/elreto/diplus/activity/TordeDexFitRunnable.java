/*
 * Fits a lens model over the given grid size and tolerance on the thread that calls run. It then
 * posts a CalibrationUiUpdate carrying the request id, result, message resource and column count
 * to the activity's handler.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;

import app.tordedex.LensFitter;
import app.tordedex.LensModel;
import calibration.FitErrors;

/**
 * Background radial lens fit for {@link TordeDexCalibrationActivity}; posts the
 * result back to the activity.
 */
public final class TordeDexFitRunnable implements Runnable {
    public final TordeDexCalibrationActivity activity;
    public final LensModel fitData;
    public final int columns;
    public final int rows;
    public final double tolerance;
    public final int requestId;

    public TordeDexFitRunnable(TordeDexCalibrationActivity activity, LensModel fitData, int columns, int rows, double tolerance, int requestId) {
        this.activity = activity;
        this.fitData = fitData;
        this.columns = columns;
        this.rows = rows;
        this.tolerance = tolerance;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        LensModel fitData = this.fitData;
        int columns = this.columns;
        int rows = this.rows;
        double tolerance = this.tolerance;
        int requestId = this.requestId;
        int i = TordeDexCalibrationActivity.initMarker;
        TordeDexCalibrationActivity activity = this.activity;
        activity.getClass();
        LensFitter.FitResult result;
        int messageRes;
        // An IllegalArgumentException from the fit is turned into a message resource by FitErrors,
        // and a null result is posted. Other exceptions are not caught, and nothing is posted for
        // them.
        try {
            result = LensFitter.fit(fitData, columns, rows, tolerance);
            messageRes = R.string.bird_lens_fit_failed;
        } catch (IllegalArgumentException ex) {
            messageRes = FitErrors.messageRes(ex);
            result = null;
        }
        // Posting through the activity's handler runs the update on that handler's thread rather
        // than inside this runnable.
        activity.handler.post(new CalibrationUiUpdate(activity, requestId, result, messageRes, columns));
    }
}
