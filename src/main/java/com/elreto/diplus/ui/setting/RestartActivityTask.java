/*
 * Two-stage runnable picked by action. Stage 0 writes the service-enabled flag through
 * DeviceFeatures, then posts a stage-1 copy of itself to the UI thread, or an ActivityTask with
 * code 28 if the write throws. Any other action optionally starts MainService and then recreates
 * the activity.
 */
package com.elreto.diplus.ui.setting;

import android.app.Activity;
import android.content.Intent;

import dispatch.ActivityTask;
import app.util.DeviceFeatures;
import com.elreto.diplus.service.MainService;

public final class RestartActivityTask implements Runnable {

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                try {
                    DeviceFeatures.setServiceEnabled(activity.getApplicationContext(), startService);
                    // A fresh instance carries the same activity and flag, so only the stage
                    // changes.
                    activity.runOnUiThread(new RestartActivityTask(activity, startService, 1));
                } catch (Exception e) {
                    activity.runOnUiThread(new ActivityTask(activity, 28));
                }
                break;
            }
            default: {
                // Skipped when the activity is finishing or destroyed, because a posted task can
                // run after the activity has gone.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (startService) {
                        activity.startService(new Intent(activity, MainService.class));
                    }
                    activity.recreate();
                }
                break;
            }
        }
    }

    public RestartActivityTask(final Activity activity, final boolean startService, int action) {
        this.action = action;
        this.activity = activity;
        this.startService = startService;
    }

    public final int action;

    public final Activity activity;
    public final boolean startService;

}
