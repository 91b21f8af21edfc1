/*
 * Sends a batch of ChangeSettingItem entries, with a long time value, to
 * DiplusDataService.applySettings as a SafeRunner ResultTask.
 */
package com.elreto.diplus.logic.client;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.ChangeSettingItem;

public final class SettingsRemoteCall implements SafeRunner.ResultTask {
    public final int mode;
    public final DiplusDataService remote;
    public final long time;
    public final ChangeSettingItem[] items;

    public SettingsRemoteCall(DiplusDataService remote, long time, ChangeSettingItem[] items, int mode) {
        this.mode = mode;
        this.remote = remote;
        this.time = time;
        this.items = items;
    }

    @Override
    public Object call() throws RemoteException {
        // Both branches make the same call, so mode does not change what is sent.
        switch (mode) {
            case 0:
                return remote.applySettings(time, items);
            default:
                return remote.applySettings(time, items);
        }
    }
}
