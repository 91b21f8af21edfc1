/*
 * Turns a calibration or preview failure into localized detail text, and checks the main service's
 * calibration response. When the exception message is null or whitespace only, the exception's
 * simple class name is used instead. Two known error endings on two known prefixes are replaced
 * with dedicated strings before the text is wrapped in the detail format.
 */
package com.elreto.diplus.activity;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.elreto.diplus.R;
import com.elreto.diplus.service.IMainService;

/**
 * Shared user-visible copies for fisheye calibration failure paths.
 */
public final class FisheyeErrorMessages {

    /** Convert low-level calibration error codes into localized user-facing detail. */
    public static String buildErrorMessage(Context context, Throwable exception) {
        Log.e("FisheyeCalibration", "Calibration or preview failed", exception);
        String message = exception.getMessage();
        if (message != null) {
            boolean blank = true;
            int index = 0;
            // Scans by code point, so any non-whitespace character, including a supplementary one,
            // marks the message as non-blank.
            while (index < message.length()) {
                int codePoint = message.codePointAt(index);
                if (!Character.isWhitespace(codePoint)) {
                    blank = false;
                    break;
                }
                index += Character.charCount(codePoint);
            }
            if (blank) message = exception.getClass().getSimpleName();
        } else {
            message = exception.getClass().getSimpleName();
        }
        // Only the exact endings ": -44" and ": -45" are translated; other codes under these
        // prefixes pass through unchanged.
        if (message.startsWith("fisheye mesh build failed:") || message.startsWith("fisheye calibration read failed:")) {
            if (message.endsWith(": -44")) {
                message = context.getString(R.string.fisheye_failure_projection);
            } else if (message.endsWith(": -45")) {
                message = context.getString(R.string.fisheye_failure_aspect);
            }
        }
        return context.getString(R.string.fisheye_failure_detail, message);
    }

    public static void checkCalibrationResponse(IMainService service) throws RemoteException {
        if (service == null) throw new IllegalStateException("Main service is not connected");
        // A null label is an error, and a non-empty label is thrown as the error text. Only an
        // empty label passes.
        String label = service.getLabel();
        if (label == null) throw new IllegalStateException("P2000 calibration response is empty");
        if (!label.isEmpty()) throw new IllegalStateException(label);
    }
}
