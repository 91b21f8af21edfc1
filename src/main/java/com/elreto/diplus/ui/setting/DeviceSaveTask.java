package com.elreto.diplus.ui.setting;

import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Saves an edited cast device off the UI thread: the service gets it first, then the local list
 * (the same steps as DeviceCastTask.run); a failure leaves both unchanged.
 */
public final class DeviceSaveTask implements Runnable {
    public final DiYcsFragment fragment;
    public final Device device;

    public DeviceSaveTask(DiYcsFragment fragment, Device device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public final void run() {
        SafeRunner.runQuietly(new DeviceCastTask(fragment, device));
    }
}
