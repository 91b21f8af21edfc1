package com.elreto.diplus.ui.setting;

import android.os.RemoteException;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.castremote.common.Device;

/**
 * Used both as the click listener and as the task that SafeRunner runs, so removal errors are
 * swallowed instead of reaching the UI.
 */
public final class DiYcsUnbindAction implements Preference.OnPreferenceClickListener, SafeRunner.VoidTask {
    public final DiYcsItemFragment fragment;

    public DiYcsUnbindAction(DiYcsItemFragment for_device_settings) {
        this.fragment = for_device_settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        var fragmentA = this.fragment;
        // A fresh instance is handed to SafeRunner; the click returns false whatever the outcome.
        SafeRunner.runQuietly( new DiYcsUnbindAction(fragmentA));
        return false;
    }

    @Override
    public void run() throws RemoteException {
        DiYcsItemFragment itemFragment = this.fragment;
        DiYcsFragment parent = itemFragment.parentFragment;
        Device device = itemFragment.device;

        // The service removal runs first, so if it throws, the local map and the fragment still
        // keep the device.
        parent.activity.service.setProperty(device.uuid, null);
        DiYcsFragment.devices.remove(device.uuid);

        // Clearing device and changed after removal keeps the fragment from saving the deleted
        // device later.
        itemFragment.device = null;
        itemFragment.changed = false;
        FragmentManager si = itemFragment.getParentFragmentManager();
        // Pops only when another entry lies below, so the screen is not left with an empty back
        // stack.
        if (si.getBackStackEntryCount() > 1) {
             si.popBackStack();
        }
    }
}
