/*
 * Defers one of two selector actions to a later run. Mode 0 starts the preview with the two
 * integers as its arguments in constructor order. Any other mode treats them as a string resource
 * and a color resource for the status label. The label update is skipped once the activity is
 * destroyed or its binding is null, so a late run does not touch released views.
 */
package com.elreto.diplus.activity;

import androidx.core.content.ContextCompat;

public final class FisheyeViewSelectorRunnable implements Runnable {
    public final int mode;
    public final FisheyeViewSelectorActivity activity;
    public final int firstArg;
    public final int secondArg;

    public FisheyeViewSelectorRunnable(FisheyeViewSelectorActivity activity, int firstArg, int secondArg, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.startPreview(this.firstArg, this.secondArg);
                return;
            default:
                // Shows a status text with the given color resource
                FisheyeViewSelectorActivity selectorActivity = this.activity;
                int textRes = this.firstArg;
                int colorRes = this.secondArg;
                if (!selectorActivity.destroyed) {
                    if (selectorActivity.binding == null) {
                        return;
                    }
                    selectorActivity.binding.thirdLabel.setText(textRes);
                    // The color resource is resolved against the activity through
                    // ContextCompat.getColor.
                    selectorActivity.binding.thirdLabel.setTextColor(ContextCompat.getColor(selectorActivity, colorRes));
                    return;
                }
                return;
        }
    }
}
