package com.elreto.diplus.ui.modern.setting;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elreto.diplus.R;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.service.IMainService;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Saves the cast device editor: name, address and start app, then the seven switches, and hands
 * the device to the service under its uuid. A device without a name is refused.
 */
public final class InterconnectSaveClickListener implements View.OnClickListener {
    public final ModernInterconnectSettingsDialogFragment fragment;
    public final TextInputEditText nameInput;
    public final Device device;
    public final TextInputEditText addressInput;
    public final TextInputEditText startAppInput;
    public final SwitchMaterial audio;
    public final SwitchMaterial fullOnConnect;
    public final SwitchMaterial lightOff;
    public final SwitchMaterial miniOnRunning;
    public final SwitchMaterial reconnect;
    public final SwitchMaterial quickstart;
    public final SwitchMaterial music;
    public final AlertDialog dialog;

    public InterconnectSaveClickListener(ModernInterconnectSettingsDialogFragment fragment, TextInputEditText nameInput, Device device,
            TextInputEditText addressInput, TextInputEditText startAppInput, SwitchMaterial audio, SwitchMaterial fullOnConnect,
            SwitchMaterial lightOff, SwitchMaterial miniOnRunning, SwitchMaterial reconnect, SwitchMaterial quickstart,
            SwitchMaterial music, AlertDialog dialog) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.device = device;
        this.addressInput = addressInput;
        this.startAppInput = startAppInput;
        this.audio = audio;
        this.fullOnConnect = fullOnConnect;
        this.lightOff = lightOff;
        this.miniOnRunning = miniOnRunning;
        this.reconnect = reconnect;
        this.quickstart = quickstart;
        this.music = music;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String name = ModernInterconnectSettingsDialogFragment.textOf(nameInput).trim();
        if (name.isEmpty()) {
            nameInput.setError(fragment.getString(R.string.modern_interconnect_device_name_empty));
            return;
        }
        device.name = name;
        device.address = ModernInterconnectSettingsDialogFragment.textOf(addressInput).trim();
        String startApp = ModernInterconnectSettingsDialogFragment.textOf(startAppInput).trim();
        device.startApp = startApp.isEmpty() ? null : startApp;
        device.isAudio = audio.isChecked();
        device.changeToFullOnConnect = fullOnConnect.isChecked();
        device.lightOffOnConnect = lightOff.isChecked();
        device.smallToMiniOnRunning = miniOnRunning.isChecked();
        device.reconnectOnClose = reconnect.isChecked();
        device.quickstart = quickstart.isChecked();
        // 3 is the music stream.
        device.audioStreamType = music.isChecked() ? 3 : 0;
        IMainService service = fragment.activity.service;
        boolean saved = false;
        try {
            if (service != null) {
                service.setProperty(device.uuid, GsonFactory.getInstance().toJson(device));
                saved = true;
            }
        } catch (Exception e) {
            saved = false;
        }
        if (!saved) {
            fragment.showToast(R.string.modern_interconnect_cast_service_unavailable);
            return;
        }
        fragment.showToast(R.string.modern_interconnect_device_saved);
        dialog.dismiss();
        fragment.scanCastDevices();
    }
}
