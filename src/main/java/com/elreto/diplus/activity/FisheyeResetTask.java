/*
 * Calls sendWindowRestore with the two stored arguments. Any kind other than 0 also shows the
 * preview-closed status in the secondary text color.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;

/**
 * Sends the dewarp size; {@code kind != 0} also reports that the preview was closed.
 */
public final class FisheyeResetTask implements Runnable {
    public final int kind;
    public final FisheyeDewarpCalibrationActivity activity;
    public final int arg1;
    public final int arg2;

    /**
     * Here kind is the last parameter, after the two values passed on to sendWindowRestore.
     */
    public FisheyeResetTask(FisheyeDewarpCalibrationActivity activity, int arg1, int arg2, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.arg2;
        int i1 = this.arg1;
        FisheyeDewarpCalibrationActivity f = this.activity;
        switch (i) {
            case 0:
                FisheyeDewarpCalibrationActivity.sendWindowRestore(i1, i2);
                break;
            // Only this branch uses the activity, so kind 0 never touches it.
            default:
                FisheyeDewarpCalibrationActivity.sendWindowRestore(i1, i2);
                f.showStatus(R.string.fisheye_dewarp_status_preview_closed, R.color.modern_text_secondary);
                break;
        }
    }
}
