/*
 * When the dialog is confirmed, reads a video path, a quadrant index and a frame number from three
 * text fields. It grabs that frame from the video and crops one quadrant from it as the
 * calibration source. On success it runs the surface-release callback, puts the activity in mode
 * 3, hides the live preview and hands the bitmap to the calibration view. On failure it shows a
 * toast and leaves cameraIndex and mode unchanged, though sourceVideoPath has already been
 * overwritten.
 */
package com.elreto.diplus.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;

public final class FisheyeCalibrationFrameListener implements DialogInterface.OnClickListener {
    public final FisheyeCalibrationActivity activity;
    public final EditText pathField;
    public final EditText countField;
    public final EditText intervalField;

    public FisheyeCalibrationFrameListener(FisheyeCalibrationActivity activity, EditText pathField, EditText countField, EditText intervalField) {
        this.activity = activity;
        this.pathField = pathField;
        this.countField = countField;
        this.intervalField = intervalField;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FisheyeCalibrationActivity activity = this.activity;
        activity.sourceVideoPath = this.pathField.getText().toString().trim();
        String countText = this.countField.getText().toString();
        // Text that does not parse keeps the current cameraIndex, and the result is clamped to
        // 1..4, so "7" becomes 4 and "0" becomes 1.
        int index = activity.cameraIndex;
        try {
            index = Integer.parseInt(countText.trim());
        } catch (Throwable ignored) {
        }
        int index2 = Math.max(1, Math.min(4, index));
        String intervalText = this.intervalField.getText().toString();
        // Falls back to 60 when the field does not parse, and negative values are raised to 0.
        int interval = 60;
        try {
            interval = Integer.parseInt(intervalText.trim());
        } catch (Throwable ignored) {
        }
        int secondsToSkipString = Math.max(0, interval);
        String path = activity.sourceVideoPath;
        Bitmap bitmap = null;
        if (path != null && !path.isEmpty()) {
            MediaMetadataRetriever extractMetadata = new MediaMetadataRetriever();
            try {
                extractMetadata.setDataSource(path);
                float fMax = 30.0f;
                try {
                    // The value read here is parsed as a float rate and floored at 1, so the
                    // division below is never by zero. A missing or unparseable value keeps the
                    // default of 30.
                    String extractedTimeZone = extractMetadata.extractMetadata(25);
                    if (extractedTimeZone != null && !extractedTimeZone.isEmpty()) {
                        fMax = Math.max(1.0f, Float.parseFloat(extractedTimeZone));
                    }
                } catch (Throwable ignored) {
                }
                // Frame number divided by the frame rate gives the position in microseconds
                long j = (long) ((secondsToSkipString * 1000000.0f) / fMax);
                // First asks for the closest frame (OPTION_CLOSEST), then falls back to the
                // closest sync frame (OPTION_CLOSEST_SYNC) if that returns null.
                Bitmap bitmapRetrieveScaledimage = extractMetadata.getFrameAtTime(j, 3);
                if (bitmapRetrieveScaledimage == null) {
                    bitmapRetrieveScaledimage = extractMetadata.getFrameAtTime(j, 2);
                }
                if (bitmapRetrieveScaledimage != null) {
                    bitmap = FisheyeCalibrationActivity.cropQuadrant(bitmapRetrieveScaledimage, index2);
                }
            } catch (Throwable ignored) {
            }
            // The retriever is released whether or not extraction succeeded.
            try {
                extractMetadata.release();
            } catch (Throwable ignored) {
            }
        }
        if (bitmap == null) {
            Toast.makeText(activity, R.string.fisheye_toast_video_frame_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // The surface-release callback runs through SafeRunner before the mode switch. cameraIndex
        // is only committed here, once a frame has been obtained.
        SafeRunner.runQuietly(new SurfaceReleaseCallback(activity));
        activity.cameraIndex = index2;
        activity.mode = 3;
        activity.previewTexture.setVisibility(View.GONE);
        activity.view.setShowSource(false);
        activity.view.setSourceBitmap(bitmap);
        activity.updateStatus();
    }
}
