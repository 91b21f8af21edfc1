/*
 * Runs one of two actions for a cast device on behalf of the interconnect settings fragment,
 * chosen by the kind given at construction. Kind 0 opens the device editor. Any other kind
 * announces the cast with a short toast and hands the cast work to the fragment's executor.
 */
package com.elreto.diplus.ui.modern.setting;

import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.castremote.common.Device;

import java.util.concurrent.Executor;

/**
 * Holds the fragment, device and kind fixed at construction so the task can be posted or queued
 * and run later.
 */
public final class CastTask implements Runnable {

    public final Device device;
    public final ModernInterconnectSettingsDialogFragment fragment;
    public final int kind;

    public CastTask(ModernInterconnectSettingsDialogFragment modernInterconnectSettingsDialogFragment, Device device, int kind) {
        this.kind = kind;
        this.fragment = modernInterconnectSettingsDialogFragment;
        this.device = device;
    }

    @Override
    public void run() {
    int kind = this.kind;
    Device device = this.device;
    ModernInterconnectSettingsDialogFragment modernInterconnectSettingsDialogFragment = this.fragment;
    switch (kind) {
    case 0:
        modernInterconnectSettingsDialogFragment.showDeviceEditor(device);
        return;

    default:
        // Both the executor and the activity are read from the fragment at run time; if either is
        // null the cast is skipped silently, with no toast.
        Executor executor
                = modernInterconnectSettingsDialogFragment.executor;
        NaviActivity activity
                = modernInterconnectSettingsDialogFragment.activity;
        if (executor != null
                && activity != null) {
            String message
                    = modernInterconnectSettingsDialogFragment
                    .getString(
                            R.string
                                    .modern_interconnect_cast_starting,
                            device
                                    .name);
            // Duration 0 is Toast.LENGTH_SHORT, and the toast is shown before the work is queued.
            Toast.makeText(
                            modernInterconnectSettingsDialogFragment
                                    .requireContext(),
                            message, 0)
                    .show();
            // The cast itself runs on the executor as DialogUpdateRunnable kind 5, which receives
            // the same fragment, activity and device.
            executor.execute(
                    new DialogUpdateRunnable(
                            modernInterconnectSettingsDialogFragment,
                            activity, device, 5));
        }
    }
    }
}
