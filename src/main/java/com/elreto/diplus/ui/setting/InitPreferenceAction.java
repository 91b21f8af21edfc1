package com.elreto.diplus.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.audio.CallbackDispatcher;
import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.util.AppUtils;
import app.util.DialogClickListener;
import app.util.SystemUtil;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.NaviDialogClickListener;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.ui.common.XcxView;
import com.elreto.diplus.ui.modern.setting.ControllerVisibilityHandler;

/**
 * One class for several setup buttons, picked by mode, and also the VoidTask that disables the
 * built-in recorder package.
 */
public final class InitPreferenceAction implements Preference.OnPreferenceClickListener, SafeRunner.VoidTask {
    public final InitFragment fragment;
    public final int mode;

    public InitPreferenceAction(InitFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        int k;
        switch (this.mode) {
            case 0: {
                k = InitFragment.defaultIndex;
                InitFragment self = this.fragment;

                // Falls back to a connected-service callback when that activity cannot be started.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.MAIN");
                    intent.setClassName("com.byd.rapidmode", "com.byd.rapidmode.RapidModeActivity");
                    self.startActivity(intent);
                    return false;
                } catch (Throwable e) {
                    ControllerVisibilityHandler callback = new ControllerVisibilityHandler(self, 3);
                    self.activity.runWhenConnected(callback);
                    return false;
                }
            }
            case 1: {
                k = InitFragment.defaultIndex;
                InitFragment self = this.fragment;
                // The access check runs only when both USB and wireless ADB are on; otherwise the
                // ADB settings are opened, and a failure there reports status false.
                if (AppUtils.isAdbUsbEnabled() && AppUtils.isWirelessAdbEnabled()) {
                    CallbackDispatcher dispatcher = new CallbackDispatcher(self, 25);
                    SystemUtil.checkAccessAsync(self.activity, dispatcher);
                } else {
                    try {
                        var context = self.getContext();
                        SystemUtil.openAdbSettings(context);
                    } catch (Throwable e) {
                        SystemUtil.notifyStatus(self.getContext(), false);
                    }
                }

                return false;
            }
            case 2: {
                k = InitFragment.defaultIndex;
                InitFragment self = this.fragment;
                SystemUtil.notifyStatus(self.getContext(), true);
                return false;
            }
            case 3: {
                NaviActivity it2 = this.fragment.activity;
                DvrSettings s = it2.state;
                s.setCdrAudio(false);
                s.setRearCdr(false);
                s.setCdrKeepGb(1.0);
                s.applyPreset(1, 1);
                s.setRecordGpsTrack(false);
                s.setSentryFileMb(100.0);
                s.setFrameRate(0, 1);
                // Storage paths are a comma-separated list with the app root appended last.
                s.setCdrStoragePriority("/storage/sdcard,/storage/usbotg," + AppUtils.rootPath);
                s.setPanoramaCdrMode(1);
                s.setWatermarkCdr(false);
                // drainChanges collects every setter call above, and they are all sent in one
                // applySettings batch.
                this.fragment.activity.applySettings(s.drainChanges().toArray(new ChangeSettingItem[0]));
                // The dialog cannot be cancelled. The settings above have already been applied
                // before the user confirms.
                AlertDialog dialog = new AlertDialog.Builder(this.fragment.getContext()).setTitle(R.string.cdr_disable).setMessage(R.string.init_cdr_disable_summary).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).setPositiveButton(R.string.cdr_disable, new DialogClickListener(this.fragment, 5)).setNegativeButton(R.string.cancel, new NaviDialogClickListener(4)).create();
                dialog.show();
                return false;
            }
            case 4: {
                NaviActivity it = this.fragment.activity;
                DvrSettings s = it.state;
                s.setStallSentryN(3);
                s.setSentryAudio(false);
                s.setSentryKeepGb(10.0);
                s.setSentryFileMb(100.0);
                s.setSentryAccuracyLevel(1);
                s.setFrameRate(0, 0);
                s.applyPreset(4, 0);
                s.setSentryFps(10);
                s.setSentryBackSec(15);
                s.setSentryDelaySec(40);
                s.setEnableSentry(true);
                s.setStallSentryAiArea(1);
                s.setStallSentryStoragePriority("/storage/sdcard,/storage/usbotg," + AppUtils.rootPath);
                s.setStallSleep(1);
                it.applySettings(s.drainChanges().toArray(new ChangeSettingItem[0]));
                Toast.makeText(it, R.string.toast_init_ok, 0).show();
                return false;
            }
            case 5: {
                k = InitFragment.defaultIndex;
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.fragment.getContext());
                SharedPreferences.Editor e = p.edit();
                e.putBoolean("keydown_enable", true);
                e.putBoolean("keydown_panorama", true);
                e.apply();
                // Writes the two key-down flags locally, then sends matching items to the service
                // so both sides stay in step.
                this.fragment.activity.applySettings(new ChangeSettingItem[]{new ChangeSettingItem(7, 0, 1, null), new ChangeSettingItem(7, 1, 1, null)});
                Toast.makeText(this.fragment.activity, R.string.toast_init_ok, 0).show();
                return false;
            }
            default: {
                NaviActivity it = this.fragment.activity;
                DeviceSettings j = it.state;
                MediaCodecInfo[] infos = new MediaCodecList(0).getCodecInfos();

                // look for an HEVC encoder that is not a Google software codec
                boolean hasHevc = false;
                for (MediaCodecInfo info : infos) {
                    if (info.isEncoder()) {
                        try {
                            String name = info.getName();
                            // On the serial named here every encoder is scanned, including Google
                            // software ones.
                            if ("EMULATOR35X5X10X0".equals(Build.SERIAL) || name != null && !name.startsWith("OMX.google") && !name.startsWith("c2.android")) {
                                String[] types = info.getSupportedTypes();

                                for (String type : types) {
                                    if (type.equalsIgnoreCase("video/hevc")) {
                                        hasHevc = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                DeviceSettings settings = it.state;
                settings.setAutoBydCodec(false);
                if (hasHevc) {
                    settings.setCAvCodeType(99);
                } else if (settings.cAvCodeType != 98) {
                    settings.setCAvCodeType(98);
                }

                j.setPowerBoot(true);
                it.applyPendingSettings();
                Toast.makeText(it, R.string.toast_init_ok, 0).show();
                XcxView it3 = new XcxView(it, (AttributeSet) null);
                new AlertDialog.Builder(it).setIcon(android.R.drawable.ic_dialog_info).setView(it3).create().show();
                return false;
            }
        }
    }

    @Override
    public void run() {
        InitFragment self = this.fragment;
        // Runs a shell command to disable the recorder package, then goes back to the UI thread to
        // update the screen.
        AppUtils.appCache.execute("pm disable-user com.byd.cdr ;");
        DisableCddRunnable uiTask = new DisableCddRunnable(self, 1);
        self.activity.runOnUiThread(uiTask);
    }
}
