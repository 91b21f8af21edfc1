/*
 * Stall and sentry settings screen that fills each preference from naviActivity.state and attaches
 * a click or change listener chosen by the preference key and an integer code. onCreatePreferences
 * inflates the XML, refreshes the activity state and registers activityCallback, and onDestroy
 * removes that callback again, so the two calls stay paired. Activity messages reach the inner
 * listener, which posts them to the UI thread as a DispatchTask. The storage preferences manage
 * their own dialogs, and the other preferences fall back to the default dialog handling.
 */
package com.elreto.diplus.ui.setting.sentry;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.common.StoragePriorityPreference;
import com.elreto.diplus.ui.common.StorageQuotaPreference;
import com.elreto.diplus.ui.setting.BaseFragment;

import app.handlers.DispatchTask;

import app.dvr.config.DeviceSettings;

import app.settings.listeners.StallPrefListener;
import app.settings.listeners.StallListPrefListener;

public class StallSettingFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Read once when the fragment object is constructed, so every later call uses whichever
     * activity was current at that moment.
     */
    public final NaviActivity naviActivity = NaviActivity.instance;

    @Override
    public final void bindPreference(final Preference pref) {
        // Declared final without an initial value: every branch that reaches the end assigns it
        // exactly once, and the branches that assign nothing return early.
        final Preference.OnPreferenceChangeListener listener;
        // The integer codes live in two separate spaces: StallListPrefListener codes and
        // StallPrefListener codes overlap, so code 1 means stall_sentry for the list listener but
        // sentry_delay_sec for the plain one.
        if ("stall_sentry_end".equals(pref.getKey())) {
            // The title carries naviActivity.expiredMessage appended to the string resource, so it is
            // rebuilt each time the preference is bound.
            pref.setTitle(getResources().getString(R.string.stall_sentry_end) + naviActivity.expiredMessage);
            sentryEndPreference = pref;
            // This entry reacts to clicks only, it has no change listener
            pref.setOnPreferenceClickListener(new StallPrefListener(this, 0));
            return;
        } else if ("stall_sentry".equals(pref.getKey())) {
            ((ListPreference) pref).setValueIndex(naviActivity.state.stallSentryN);
            listener = new StallListPrefListener(this, (ListPreference) pref, 1);
        } else if ("stall_wakeup".equals(pref.getKey())) {
            ((ListPreference) pref).setValueIndex(naviActivity.state.stallWakeUpMcu);
            listener = new StallListPrefListener(this, (ListPreference) pref, 2);
        } else if ("storage_quota".equals(pref.getKey())) {
            ((StorageQuotaPreference) pref).loadStorageQuota();
            return;
        } else if ("sentry_file_mb".equals(pref.getKey())) {
            ((EditTextPreference) pref).setText(String.valueOf(naviActivity.state.sentryFileMb));
            listener = new StallPrefListener(this, 10);
        } else if ("sentryAccuracy".equals(pref.getKey())) {
            ((ListPreference) pref).setValueIndex(naviActivity.state.sentryAccuracyLevel);
            listener = new StallListPrefListener(this, (ListPreference) pref, 3);
        } else if ("sentry_cam_fps".equals(pref.getKey())) {
            ((ListPreference) pref).setValueIndex(naviActivity.state.getFrameRateIndex(0));
            listener = new StallListPrefListener(this, (ListPreference) pref, 4);
        } else if ("av_quality".equals(pref.getKey())) {
            ((ListPreference) pref).setValueIndex(naviActivity.state.getQualityLevel(0));
            listener = new StallListPrefListener(this, (ListPreference) pref, 5);
        } else if ("av_cov_yuv".equals(pref.getKey())) {
            ((ListPreference) pref).setValueIndex(naviActivity.state.codecAb);
            listener = new StallListPrefListener(this, (ListPreference) pref, 6);
        } else if ("sentry_fps".equals(pref.getKey())) {
            ((EditTextPreference) pref).setText(String.valueOf(naviActivity.state.sentryFps));
            listener = new StallPrefListener(this, 11);
        } else if ("sentry_back_sec".equals(pref.getKey())) {
            ((EditTextPreference) pref).setText(String.valueOf(naviActivity.state.sentryBackSec));
            listener = new StallPrefListener(this, 12);
        } else if ("sentry_delay_sec".equals(pref.getKey())) {
            ((EditTextPreference) pref).setText(String.valueOf(naviActivity.state.sentryDelaySec));
            listener = new StallPrefListener(this, 1);
        } else if ("sentry_gop_5".equals(pref.getKey())) {
            ((SwitchPreferenceCompat) pref).setChecked(naviActivity.state.gop5);
            listener = new StallPrefListener(this, 2);
        } else if ("sentry_motion_alarm".equals(pref.getKey())) {
            ((SwitchPreferenceCompat) pref).setChecked(naviActivity.state.sentryMotionAlarm);
            listener = new StallPrefListener(this, 3);
        } else if ("stall_usb".equals(pref.getKey())) {
            ((ListPreference) pref).setValue(String.valueOf(Math.max(0, Math.min(naviActivity.state.stallUsb, 2))));
            listener = new StallPrefListener(this, 4);
        } else if ("stall_usb_always_on".equals(pref.getKey())) {
            ((SwitchPreferenceCompat) pref).setChecked(naviActivity.state.usbAon);
            listener = new StallPrefListener(this, 5);
        } else if ("stall_sentry_storage_priority".equals(pref.getKey())) {
            ((StoragePriorityPreference) pref).setValue(DeviceSettings.normalizeStoragePaths(naviActivity.state.stallSentryStoragePriority));
            listener = new StallPrefListener(this, 6);
        } else if ("stall_sentry_audio".equals(pref.getKey())) {
            ((SwitchPreferenceCompat) pref).setChecked(naviActivity.state.sentryAudio);
            listener = new StallPrefListener(this, 7);
        } else if ("stall_low_voltage".equals(pref.getKey())) {
            ((EditTextPreference) pref).setText(String.valueOf(Math.min(naviActivity.state.lowVoltage, 12)));
            listener = new StallPrefListener(this, 8);
        } else if ("stall_low_battery".equals(pref.getKey())) {
            ((EditTextPreference) pref).setText(String.valueOf(naviActivity.state.getSentryLowBattery()));
            listener = new StallPrefListener(this, 9);
        } else if ("stall_sentry_low_resolution".equals(pref.getKey())) {
            ((ListPreference) pref).setValueIndex(naviActivity.state.timeLapseResolution);
            listener = new StallListPrefListener(this, (ListPreference) pref, 0);
        } else {
            return;
        }
        // Shared attach point for every branch that assigns a change listener.
        pref.setOnPreferenceChangeListener(listener);
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        setPreferencesFromResource(R.xml.sentry_stall_preferences, str);
        // The state is refreshed before the callback is registered and before the base class
        // continues.
        naviActivity.refreshState(null);
        naviActivity.addListener(activityCallback);
        super.onCreatePreferences(bundle, str);
    }

    /**
     * Set only when the stall_sentry_end preference is bound, and null before that.
     */
    public Preference sentryEndPreference;

    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onDestroy() {
        // Mirrors the addListener call in onCreatePreferences. Without it, the activity would keep
        // calling into this destroyed fragment.
        naviActivity.removeListener(activityCallback);
        super.onDestroy();
    }

    public final NaviActivity.ActivityListener activityCallback = new NaviStateListenerImpl();

    // Receives activity events; messages are handled on the UI thread
    public final class NaviStateListenerImpl implements NaviActivity.ActivityListener {
        /**
         * Gives DispatchTask a way to reach the enclosing fragment through this listener.
         */
        public final StallSettingFragment outer = StallSettingFragment.this;

        @Override
        public final void onReady() {
        }

        @Override
        public final void onLost() {
        }

        @Override
        public final void onMessage(final String str) {
            // The task receives this listener and the raw message string. The message is not
            // inspected here.
            naviActivity.runOnUiThread(new DispatchTask(27, this, str));
        }
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        // The storage quota and order preferences bring their own dialogs.
        if (!StoragePriorityPreference.showDialog(this, preference)) {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
