/*
 * Handles the preferences of VctrlFragment. Change events write a setting chosen by the mode and
 * apply it, a click opens fisheye calibration, and run() fills the fragment's MAC lists from
 * bonded Bluetooth devices. Boolean modes unbox the value and text modes cast it to String. Most
 * modes go through the state object and applyPendingSettings, while modes 5 and 6 send one change
 * item directly.
 */
package com.elreto.diplus.ui.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.preference.Preference;

import com.elreto.diplus.activity.FisheyeCalibrationActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.TriggerConfStore2;

import java.util.Iterator;
import java.util.Set;

public final class VctrlPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, SafeRunner.VoidTask {
    public final VctrlFragment fragment;
    public final int mode;

    public VctrlPreferenceListener(VctrlFragment vctrlFragment, int mode) {
        this.mode = mode;
        this.fragment = vctrlFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Mode 1 has no case of its own, so mode 1 and any mode above 7 reach the default, which
        // sets the Bluetooth port.
        switch (this.mode) {
            case 0: {
                boolean val2 = (boolean) (Boolean) value;
                this.fragment.naviActivity.state.setAutoDisableAutomaticEmergency(val2);
                this.fragment.naviActivity.applyPendingSettings();

                return true;
            }
            case 2: {//trigger config
                TriggerConfStore2 commands = VctrlFragment.customCommands;
                VctrlFragment fragmentA = this.fragment;
                boolean val3 = (boolean) (Boolean)value;
                fragmentA.naviActivity.state.setEnableTrigger(val3);
                fragmentA.naviActivity.applyPendingSettings();
                return true;
            }
            case 3:
                this.fragment.naviActivity.state.setHdFisheyePreview((boolean) (Boolean) value);
                this.fragment.naviActivity.applyPendingSettings();
                return true;
            case 4: {
                boolean val = (boolean) (Boolean)value;
                this.fragment.naviActivity.state.setFisheyeKeepAlive(val);
                this.fragment.naviActivity.applyPendingSettings();
                return true;
            }
            case 5: {
                TriggerConfStore2 commands = VctrlFragment.customCommands;
                VctrlFragment self = this.fragment;
                boolean val5 = (boolean) (Boolean)value;
                // Sends one boolean change item with codes 2 and 0, bypassing the state object.
                self.naviActivity.changeSettingBool(2, 0, val5);
                return true;
            }
            case 6: {
                String val6 = (String) value;
                // The text is parsed as a decimal int, so empty or non-numeric text throws
                // NumberFormatException before anything is sent. Example: "15" sends 15 with codes
                // 9 and 0.
                this.fragment.naviActivity.changeSetting(9, 0, Integer.parseInt(val6));
                return true;
            }
            case 7: {
                String host;
                host = (String) value;
                // Host and port are stored as strings exactly as entered.
                this.fragment.naviActivity.state.setBluetoothHost(host);
                this.fragment.naviActivity.applyPendingSettings();
                return true;
            }
            default: {
                String port;
                port = (String) value;
                this.fragment.naviActivity.state.setBluetoothPort(port);
                this.fragment.naviActivity.applyPendingSettings();
                return true;
            }

        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        TriggerConfStore2 commands = VctrlFragment.customCommands;
        VctrlFragment fragment = this.fragment;
        Intent intent = new Intent(fragment.getContext(), FisheyeCalibrationActivity.class);
        // Passes 1 as the camera extra; returning true marks the click as handled.
        intent.putExtra("camera", 1);
        fragment.startActivity(intent);
        return true;
    }

    @Override
    public void run() {
        TriggerConfStore2 commands = VctrlFragment.customCommands;
        VctrlFragment self = this.fragment;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only bonded (paired) devices are listed, not ones merely in range.
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        Iterator<BluetoothDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();
            // macValues and macLabels grow in step, so the same index refers to one device, whose
            // label reads name[address]. Neither list is cleared first, so each run appends to
            // what is already there.
            self.macValues.add(device.getAddress());
            self.macLabels.add(device.getName() + "[" + device.getAddress() + "]");
        }
    }
}
