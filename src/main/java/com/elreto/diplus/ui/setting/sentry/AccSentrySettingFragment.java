/*
 * Builds the ACC sentry settings screen. On the first creation in a process it scans storage
 * volumes and keeps the descriptions of the usable ones in a static list. It then refreshes the
 * activity state and inflates the preference XML. bindPreference copies each known setting from
 * naviActivity.state into its preference and attaches an AccSentryPrefListener or
 * CommandDispatcher, whose action number selects the handled setting. Dialog requests go to
 * StoragePriorityPreference first.
 */
package com.elreto.diplus.ui.setting.sentry;

import android.content.Context;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import com.elreto.diplus.ui.common.StoragePriorityPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.common.StorageQuotaPreference;
import com.elreto.diplus.ui.setting.BaseFragment;
import com.elreto.diplus.ui.setting.CommandDispatcher;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.settings.listeners.AccSentryPrefListener;

public class AccSentrySettingFragment extends BaseFragment {
    /**
     * Kept as a field, unlike the other preferences, and set to the inverse of enableSentry. No
     * listener is attached here.
     */
    public SwitchPreferenceCompat disableSwitch;
    /**
     * Static and filled only while null, so the scan runs once per process. If the scan throws
     * partway, the entries added so far stay, and the scan is not retried.
     */
    public static ArrayList<String> storageDescriptions;

    public final NaviActivity naviActivity = NaviActivity.instance;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (storageDescriptions == null) {
            storageDescriptions = new ArrayList<>();
            ArrayList<String> storagePaths = new ArrayList<>();
            ArrayList<String> storageNames = storageDescriptions;
            try {
                StorageManager storageManager = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                // 通过反射调用@hide方法
                Class<StorageVolume> clazz = (Class<StorageVolume>) Class.forName("android.os.storage.StorageVolume");
                // getPath is not part of the public SDK, so it is looked up by reflection and made
                // accessible. Any failure here or in the loop goes to the catch and stops the
                // scan.
                Method getPath = clazz.getDeclaredMethod("getPath");
                getPath.setAccessible(true);
                for (StorageVolume volume : storageVolumes) {
                    String path = (String) getPath.invoke(volume);
                    // Removable volumes are only listed when a test folder can be created on them
                    if (!volume.isPrimary()) {
                        // A non-primary volume counts if this folder already exists. Otherwise
                        // mkdirs serves as a write probe: failure skips the volume, and success
                        // deletes only the leaf folder, leaving any parent folders it created.
                        File folder = new File(path + "/AlarmVideo/vantst");
                        if (!folder.exists()) {
                            if (!folder.mkdirs()) continue;
                            folder.delete();
                        }
                    }
                    // The description is resolved against the fragment's context, so it is the
                    // label shown to the user.
                    String description = volume.getDescription(getContext());
                    storageNames.add(description);
                    storagePaths.add(path);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The state is refreshed before the preferences are inflated, so values copied from
        // naviActivity.state into them are current.
        naviActivity.refreshState(null);
        setPreferencesFromResource(R.xml.sentry_acc_preferences, rootKey);
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public final void bindPreference(Preference preference) {
        // Keys not matched below keep their inflated defaults. The numbers passed to the listeners
        // select which setting each one changes.
        if ("sentryEnable".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.enableSentry);
            sp.setOnPreferenceChangeListener(new AccSentryPrefListener(this, 0));
        } else if ("sentry_open".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new AccSentryPrefListener(this, 1));
        } else if ("sentry_TTS".equals(preference.getKey())) {
            SwitchPreferenceCompat sp = (SwitchPreferenceCompat) preference;
            sp.setChecked(naviActivity.state.sentryTts);
            sp.setOnPreferenceChangeListener(new AccSentryPrefListener(this, 2));
        } else if ("sentry_open_cmd".equals(preference.getKey())) {
            EditTextPreference ep = (EditTextPreference) preference;
            ep.setText(naviActivity.state.sentryStartCmd);
            ep.setOnPreferenceChangeListener(new AccSentryPrefListener(this, 3));
        } else if ("sentry_opened_cmd".equals(preference.getKey())) {
            EditTextPreference ep = (EditTextPreference) preference;
            ep.setText(naviActivity.state.sentryStartedCmd);
            ep.setOnPreferenceChangeListener(new AccSentryPrefListener(this, 4));
        } else if ("sentry_close_cmd".equals(preference.getKey())) {
            EditTextPreference ep = (EditTextPreference) preference;
            ep.setText(naviActivity.state.sentryStopCmd);
            ep.setOnPreferenceChangeListener(new AccSentryPrefListener(this, 5));
        } else if ("sentry_close_screen_cmd".equals(preference.getKey())) {
            EditTextPreference ep = (EditTextPreference) preference;
            ep.setText(naviActivity.state.sentryCloseScreenCmd);
            ep.setOnPreferenceChangeListener(new AccSentryPrefListener(this, 6));
        } else if ("sentry_file_mb".equals(preference.getKey())) {
            EditTextPreference ep = (EditTextPreference) preference;
            // The size is stored as a number but edited as text, so it is converted to a string
            // for display.
            ep.setText(String.valueOf(naviActivity.state.sentryFileMb));
            ep.setOnPreferenceChangeListener(new AccSentryPrefListener(this, 7));
        } else if ("sentryDisable".equals(preference.getKey())) {
            disableSwitch = (SwitchPreferenceCompat) preference;
            disableSwitch.setChecked(!naviActivity.state.enableSentry);
        } else if ("sentryAccuracy".equals(preference.getKey())) {
            ListPreference lp = (ListPreference) preference;
            // The stored level is used directly as an index into the list entries, so it must be
            // within range.
            lp.setValueIndex(naviActivity.state.sentryAccuracyLevel);
            // Accuracy changes go through CommandDispatcher action 7, which also receives the list
            // preference.
            lp.setOnPreferenceChangeListener(new CommandDispatcher(7, this, lp));
        } else if ("storage_quota".equals(preference.getKey())) {
            StorageQuotaPreference sqp = (StorageQuotaPreference) preference;
            sqp.loadStorageQuota();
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
