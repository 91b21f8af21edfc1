/*
 * Builds the car recorder settings screen from an XML preference resource and ties each preference
 * to the shared state of the NaviActivity instance. bindPreference matches a preference by key,
 * seeds it from naviActivity.state and attaches a listener built with this fragment and an integer
 * code. Switches, lists and text fields take change listeners, while action rows take click
 * listeners. The storage priority preference opens its own dialog through
 * onDisplayPreferenceDialog.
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
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.common.StoragePriorityPreference;
import com.elreto.diplus.ui.common.StorageQuotaPreference;
import com.elreto.diplus.ui.setting.BaseFragment;
import com.elreto.diplus.ui.setting.CommandDispatcher;

import app.dvr.config.DeviceSettings;

import app.settings.listeners.CdrPrefListener;
import app.settings.listeners.CdrScreenRecordListener;
import app.settings.listeners.CdrListPrefListener;

public class CdrSettingFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Taken from the static NaviActivity.instance when the fragment is constructed, so that
     * instance must already be set, or every later use of this field throws a
     * NullPointerException.
     */
    public final NaviActivity naviActivity = NaviActivity.instance;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML is loaded first so its preferences exist before the state refresh and the base
        // class setup run.
        setPreferencesFromResource(R.xml.sentry_cdr_preferences, rootKey);
        naviActivity.refreshState(null);
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    /**
     * Mode 1 selects the multi label; 0 and every other value, for example 5, fall back to the
     * single label, which is then inserted into the formatted summary.
     */
    public final void updateRenderModeSummary(ListPreference lp, int renderMode) {
        int stringId;
        switch (renderMode) {
            case 1:
                stringId = R.string.camera_fanout_render_mode_multi;
                break;
            case 0:
            default:
                stringId = R.string.camera_fanout_render_mode_single;
                break;
        }
        lp.setSummary(naviActivity.getString(R.string.camera_fanout_render_mode_summary, naviActivity.getString(stringId)));
    }

    @Override
    public final void bindPreference(Preference preference) {
        // Comparing against the constant first means a preference with a null key matches no
        // branch and is left unbound.
        if ("sentry_cdr_enable2".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            // Clamps the stored mode into 0..2 before it becomes the list value, so a stored 3
            // shows as "2" and -1 shows as "0".
            lp.setValue(String.valueOf(Math.max(0, Math.min(2, naviActivity.state.panoramaCdrMode))));
            lp.setOnPreferenceChangeListener(new CdrPrefListener(this, 0));
        } else if ("sentry_cdr_player_mode".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            lp.setValue(String.valueOf(naviActivity.state.cdrPlayerMode));
            lp.setOnPreferenceChangeListener(new CdrPrefListener(this, 7));
        } else if ("CameraFanoutRenderMode".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            lp.setValue(String.valueOf(naviActivity.state.cameraFanoutRenderMode));
            // The summary is filled from state at bind time; the list and this fragment are both
            // passed to the listener.
            updateRenderModeSummary(lp, naviActivity.state.cameraFanoutRenderMode);
            lp.setOnPreferenceChangeListener(new CdrListPrefListener(this, lp, 3));
        } else if ("sentry_rear_cdr_enable".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.rearCdr);
            // The rear recorder switch goes through CommandDispatcher with code 9 instead of a
            // CdrPrefListener.
            sp.setOnPreferenceChangeListener(new CommandDispatcher(9, this, sp));
        } else if ("sentry_pressing_autovoice".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.pressingAutovoice1);
            sp.setOnPreferenceChangeListener(new CdrPrefListener(this, 8));
        } else if ("sentry_cdr_audio".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.cdrAudio);
            sp.setOnPreferenceChangeListener(new CdrPrefListener(this, 9));
        } else if ("sentry_cdr_quality".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            // setValueIndex looks the index up in the list's entry values, so the stored quality
            // level must be a valid index or the call throws.
            lp.setValueIndex(naviActivity.state.getQualityLevel(1));
            lp.setOnPreferenceChangeListener(new CdrListPrefListener(this, lp, 4));
        } else if ("storage_quota".equals(preference.getKey())) {
            StorageQuotaPreference sqp = (StorageQuotaPreference) preference;
            // The quota preference loads its own value and gets no listener here.
            sqp.loadStorageQuota();
        } else if ("cdr_disable".equals(preference.getKey())) {
            // Disable and enable are action rows, so they take click listeners rather than change
            // listeners.
            preference.setOnPreferenceClickListener(new CdrPrefListener(this, 10));
        } else if ("cdr_enable".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new CdrPrefListener(this, 11));
        } else if ("sentry_panorama_record".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.panoramaRecord);
            sp.setOnPreferenceChangeListener(new CdrPrefListener(this, 12));
        } else if ("sentry_screen_record".equals(preference.getKey())) {
            // The action-0 listener runs once during binding through SafeRunner, and a separate
            // action-1 instance handles later clicks.
            SafeRunner.runQuietly(new CdrScreenRecordListener(this, preference, 0));
            preference.setOnPreferenceClickListener(new CdrScreenRecordListener(this, preference, 1));
        } else if ("sentry_file_mb".equals(preference.getKey())) {
            EditTextPreference ep = (EditTextPreference) preference;
            // Edit text preferences hold strings, so the numeric state is converted to text for
            // display.
            ep.setText(String.valueOf(naviActivity.state.sentryFileMb));
            ep.setOnPreferenceChangeListener(new CdrPrefListener(this, 1));
        } else if ("cdr_split_sec".equals(preference.getKey())) {
            EditTextPreference ep = (EditTextPreference) preference;
            ep.setText(String.valueOf(naviActivity.state.getCdrSplitSec()));
            ep.setOnPreferenceChangeListener(new CdrPrefListener(this, 2));
        } else if ("sentry_cdr_fps".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            // As with quality, the frame rate index must lie within the list's entry values.
            lp.setValueIndex(naviActivity.state.getFrameRateIndex(1));
            lp.setOnPreferenceChangeListener(new CdrListPrefListener(this, lp, 0));
        } else if ("sentry_cdr_storage_priority".equals(preference.getKey())) {
            StoragePriorityPreference sppp = (StoragePriorityPreference) preference;
            // The stored priority passes through DeviceSettings.normalizeStoragePaths before the
            // preference receives it.
            String priority = DeviceSettings.normalizeStoragePaths(naviActivity.state.cdrStoragePriority);
            sppp.setValue(priority);
            sppp.setOnPreferenceChangeListener(new CdrPrefListener(this, 3));
        } else if ("av_cov_yuv".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            // codecAb is used directly as the list index, so it must be in range.
            lp.setValueIndex(naviActivity.state.codecAb);
            lp.setOnPreferenceChangeListener(new CdrListPrefListener(this, lp, 1));
        } else if ("sentry_cdr_watermark".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.watermarkCdr);
            sp.setOnPreferenceChangeListener(new CdrPrefListener(this, 4));
        } else if ("sentry_rear_cdr_watermark".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.watermarkRear);
            sp.setOnPreferenceChangeListener(new CdrPrefListener(this, 5));
        } else if ("sentry_cdr_fixmp4".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.dipStream);
            sp.setOnPreferenceChangeListener(new CdrPrefListener(this, 6));
        } else if ("sentry_cdr_resolution".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            // panoramaResolution is used directly as the list index, so it must be in range.
            lp.setValueIndex(naviActivity.state.panoramaResolution);
            lp.setOnPreferenceChangeListener(new CdrListPrefListener(this, lp, 2));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        // The storage quota and order preferences bring their own dialogs.
        if (!StoragePriorityPreference.showDialog(this, preference)) {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
