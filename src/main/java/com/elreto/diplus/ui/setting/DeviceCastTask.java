package com.elreto.diplus.ui.setting;

import android.os.RemoteException;

import androidx.preference.Preference;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.common.GsonFactory;

public final class DeviceCastTask implements SafeRunner.VoidTask, Preference.OnPreferenceClickListener {
    public final DiYcsFragment fragment;
    public final Device device;

    public DeviceCastTask(DiYcsFragment fragment, Device device) {
        this.fragment = fragment;
        this.device = device;
    }

    public final boolean onPreferenceClick(Preference preference) {
        DiYcsFragment diYcsFragment = this.fragment;
        // The device name is appended to the cast command text.
        diYcsFragment.activity.lookup("迪加投屏" + this.device.name);
        return false;
    }

    public final void run() throws RemoteException {
        // The device is sent to the service before the local map is updated, so a RemoteException
        // leaves the map unchanged. The map is updated on the UI thread, where the screen's resume
        // iterates it.
        this.fragment.activity.service.setProperty(this.device.uuid, GsonFactory.getInstance().toJson(this.device));
        this.fragment.activity.runOnUiThread(() -> DiYcsFragment.devices.put(this.device.uuid, this.device));
    }
}
