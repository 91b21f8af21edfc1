/*
 * Runs one recording-settings action against its fragment, picked by kind. The actions cover
 * scrolling to the top, opening the storage-quota and event-window dialogs, storage detection and
 * formatting, confirmation dialogs for CDR modes, CDR and stall presets, toggling tracking on the
 * main service, enabling or disabling the com.byd.cdr package through shell commands, and UI
 * refreshes. The event-window action stores a callback on the fragment that a later dialog result
 * consumes.
 */
package com.elreto.diplus.ui.modern.setting;

import android.os.Bundle;
import android.util.Log;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.ui.common.StorageQuotaDialogFragment;

import app.dvr.config.DeviceSettings;
import app.util.AppUtils;
import app.util.SystemUtil;

public final class RecordingActionRunnable implements Runnable {
    // Selects which action this instance performs.
    public final int kind;
    public final ModernRecordingSettingsDialogFragment fragment;

    @Override
    public final void run() {
        int kind = this.kind;
        ModernRecordingSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.binding.contentScroll.scrollTo(0, 0);
                return;
            case 1:
                {
                    StorageQuotaDialogFragment dialog = new StorageQuotaDialogFragment();
                    Bundle arguments = new Bundle();
                    // The dialog reads "storage_quota" from its "key" argument and is added to the
                    // child fragment manager under tag "modern_storage_quota", so its lifecycle
                    // follows this fragment.
                    arguments.putString("key", "storage_quota");
                    dialog.setArguments(arguments);
                    dialog.show(fragment.getChildFragmentManager(), "modern_storage_quota");
                    return;
                }
            case 2:
                fragment.startStorageDetect();
                return;
            case 3:
                {
                    SystemUtil.MountInfo diskInfo = fragment.mountInfo;
                    // Formatting is offered only for a mounted card; with no mount info or an
                    // unmounted card the action falls back to starting storage detection.
                    if (diskInfo != null && diskInfo.mounted) {
                        String deviceName = diskInfo.deviceName;
                        new MaterialAlertDialogBuilder(fragment.requireContext(),
                                R.style.ThemeOverlay_DiPlus_ModernSettingsDialog).setTitle(R.string.tf_format)
                                .setMessage(R.string.tf_format_summary).setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(R.string.tf_format, new androidx.media3.ui.o_2(8, fragment, deviceName)).show();
                    } else {
                        fragment.startStorageDetect();
                    }
                    return;
                }
            case 4:
                // Kinds 4 and 5 only show a warning; the change is left to
                // RecordingDialogClickListener kinds 0 and 1 on the apply button, while cancel
                // passes a null listener and just closes.
                new MaterialAlertDialogBuilder(fragment.requireContext(),
                        R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                        .setTitle(R.string.modern_recording_cdr_four_title)
                        .setMessage(R.string.modern_recording_cdr_four_warning)
                        .setPositiveButton(R.string.modern_recording_apply, new RecordingDialogClickListener(fragment, 0))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 5:
                new MaterialAlertDialogBuilder(fragment.requireContext(),
                        R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                        .setTitle(R.string.modern_recording_cdr_five_title)
                        .setMessage(R.string.sentry_five_cdr_notice_message)
                        .setPositiveButton(R.string.modern_recording_apply, new RecordingDialogClickListener(fragment, 1))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 6:
                // Kinds 6 and 7 use the same CDR preset 0 and differ only in the boolean flag.
                fragment.applyCdrPreset(0, true);
                return;
            case 7:
                fragment.applyCdrPreset(0, false);
                return;
            case 8:
                // Kinds 8 to 11 map to stall presets in reverse: 8 gives 3, 9 gives 2, 10 gives 1
                // and 11 gives 0.
                fragment.applyStallPreset(3);
                return;
            case 9:
                fragment.applyStallPreset(2);
                return;
            case 10:
                fragment.applyStallPreset(1);
                return;
            case 11:
                fragment.applyStallPreset(0);
                return;
            case 12:
                {
                    // The sender is stored before the dialog opens because RecordingResultListener
                    // kind 2 hands the dialog's two values to it and then clears it; the dialog
                    // starts from the current sentryBackSec and sentryDelaySec.
                    fragment.commandSender = new ActionDispatcher(fragment, 5);
                    DeviceSettings settings = fragment.activity.state;
                    ModernNumberInputDialogFragment.newInstance("modern_recording_event_window",
                            R.string.modern_recording_event_window, R.string.sentry_back_sec, settings.sentryBackSec, false,
                            R.string.sentry_delay_sec, settings.sentryDelaySec)
                            .show(fragment.getChildFragmentManager(), "modern_event_window");
                    return;
                }
            case 13:
                fragment.refreshUi();
                return;
            case 14:
                try {
                    IMainService service = fragment.activity.service;
                    if (service != null) {
                        // Flips tracking to the opposite of the service's enabled state; with a
                        // null service nothing happens.
                        service.setTracking(!service.isEnabled());
                    }
                } catch (Throwable e) {
                    // Any failure, RemoteException included, is swallowed and logged under tag
                    // "diplus" only when AppUtils.wirelessAdbEnabled is set.
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }
                return;
            case 15:
                // Kind 15 disables the package with "pm disable-user" and flag true; kind 16
                // re-enables it with "pm enable" and flag false.
                fragment.runCdrControl(R.string.toast_disable_cmd, "pm disable-user com.byd.cdr ;", true);
                return;
            case 16:
                fragment.runCdrControl(R.string.toast_enable_cmd, "pm enable com.byd.cdr", false);
                return;
            default:
                // The default branch checks binding first, so it refreshes only while the view
                // exists.
                if (fragment.binding != null) {
                    fragment.refreshUi();
                }
                return;
        }
    }

    public RecordingActionRunnable(ModernRecordingSettingsDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
