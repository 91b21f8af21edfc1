/*
 * Delivers a finished background result to one of two calibration screens on the UI thread, picked
 * by the constructor that built it. Kind 0 installs a lens fit on the TordeDex calibration screen,
 * or shows the given message resource when the fit is null. Kind 1 reports a fisheye dewarp update
 * failure. It shows either a general error message or an error note on selected input rows, with a
 * status saying the previous values were kept. Each path first discards the result when the screen
 * is destroyed or its request sequence has moved on.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FisheyeDewarpParameterBinding;
import com.elreto.diplus.databinding.FisheyeDewarpSliderBinding;

import format.CalibrationFormatter;
import app.tordedex.LensFitter;

import java.util.ArrayList;

/**
 * Applies a finished calibration request on the UI thread, ignoring it when the
 * activity is gone or a newer request has been issued.
 */
public final class CalibrationUiUpdate implements Runnable {
    public final int kind;
    public final BindActivity activity;
    public final int requestId;
    public final Object result;
    public final int value;
    public final int flags;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                TordeDexCalibrationActivity g = (TordeDexCalibrationActivity) this.activity;
                int id = this.requestId;
                LensFitter.FitResult fit = (LensFitter.FitResult) this.result;
                int messageRes = this.value;
                int mode = this.flags;
                // Only the newest fit request, the one matching fitSeq, is applied.
                if (g.destroyed || id != g.fitSeq) return;
                if (fit == null) { g.binding.statusText.setText(messageRes); return; }
                g.editedLens = fit.model;
                g.fitMode = mode;
                g.modelSummary = CalibrationFormatter.describe(g, fit);
                g.refreshUi();
                g.schedulePreview();
                return;
            }
            default: {
                final FisheyeDewarpCalibrationActivity f = (FisheyeDewarpCalibrationActivity) this.activity;
                final int i = this.requestId;
                final int preset = this.value;
                final int fine = this.flags;
                final Throwable th = (Throwable) this.result;
                // value carries the camera index the update was made for, so a result for another
                // camera is also dropped.
                if (f.destroyed || i != f.updateSeq || preset != f.cameraIndex) return;
                final String message;
                if (fine == 0) {
                    message = FisheyeErrorMessages.buildErrorMessage(f, th);
                } else {
                    boolean recovered = false;
                    int messageRes = R.string.fisheye_dewarp_error_projection;
                    String note = f.getString(messageRes);
                    String message1 = th == null ? null : th.getMessage();
                    // The native error code follows the last ':' of the message.
                    int code = 0;
                    if (message1 != null) {
                        // For example, a message ending in "failed: -45" yields -45. A message
                        // with no colon, nothing after the colon, or a non-numeric tail leaves
                        // code at 0.
                        int i2 = message1.lastIndexOf(':');
                        if (i2 >= 0 && i2 + 1 < message1.length()) {
                            try { code = Integer.parseInt(message1.substring(i2 + 1).trim()); }
                            catch (NumberFormatException ignored) { code = 0; }
                        }
                    }
                    // Code -45 marks the first two parameter rows. With fewer than two rows
                    // nothing is marked and recovered stays false; that is the only case where the
                    // number error text is used.
                    if (code == -45) {
                        ArrayList<FisheyeDewarpParameterBinding> lens = f.parameterRows;
                        if (lens.size() >= 2) {
                            f.setParamError(lens.get(0), note);
                            f.setParamError(lens.get(1), note);
                            recovered = true;
                        }
                    } else if (f.cachedSliderBinding != null) {
                        f.setSliderError(f.cachedSliderBinding, note);
                        recovered = true;
                    } else if (f.cachedParameterBinding != null) {
                        f.setParamError(f.cachedParameterBinding, note);
                        recovered = true;
                    } else {
                        f.setSliderError(f.binding.fovRow, note);
                        f.setSliderError(f.binding.yawRow, note);
                        f.setSliderError(f.binding.pitchRow, note);
                        f.setSliderError(f.binding.rollRow, note);
                        recovered = true;
                    }
                    message = f.getString(R.string.fisheye_dewarp_status_invalid_kept,
                        f.getString(recovered ? messageRes : R.string.fisheye_dewarp_error_number));
                }
                f.postStatus(R.color.modern_danger, message);
                return;
            }
        }
    }

    public CalibrationUiUpdate(TordeDexCalibrationActivity g, int requestId, LensFitter.FitResult result, int value, int flags) { this.kind = 0; this.activity = g; this.requestId = requestId; this.result = result; this.value = value; this.flags = flags; }
    /**
     * The argument order differs from the fit constructor: the throwable comes last and is stored
     * as result.
     */
    public CalibrationUiUpdate(FisheyeDewarpCalibrationActivity g, int requestId, int value, int flags, Throwable result) { this.kind = 1; this.activity = g; this.requestId = requestId; this.value = value; this.flags = flags; this.result = result; }
}
