/*
 * Builds the sentry settings screen from an XML resource and ties each preference to the
 * SentryConfig singleton. On first creation in the process it scans storage volumes and caches
 * their descriptions and paths statically, keeping the primary one and any other where a probe
 * directory can be made. bindPreference then picks a preference by key, shows the current config
 * value, and attaches either a SentryPreferenceListener with a per-key integer code or a click
 * listener for action entries.
 */
package com.elreto.diplus.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.Nullable;
import androidx.camera.camera2.interop.e;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import config.SentryConfig;

import listener.SentryPreferenceListener;

public class SentrySettingFragment extends BaseFragment {
    /**
     * Holds the sentryDisable switch once bound; it is set to the inverse of sentryEnabled and
     * gets no listener here.
     */
    public SwitchPreferenceCompat disablePref;
    public SentryConfig settings;
    public NaviActivity activity;
    /**
     * Static caches shared by every instance and filled at most once per process; entry i of
     * storagePaths belongs to entry i of storageDescriptions.
     */
    public static ArrayList<String> storageDescriptions = null;
    public static ArrayList<String> storagePaths = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        activity = (NaviActivity)getActivity();
        settings = SentryConfig.getInstance(activity);

        if (storageDescriptions == null) {
            storageDescriptions = new ArrayList<>();
            storagePaths = new ArrayList<String>();

            try {
                Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
                // getPath is looked up reflectively. If that lookup or the storage service call
                // fails, the catch prints the trace and leaves the lists empty or partly filled,
                // and the scan is not retried because the lists are already non-null.
                Method getPathMethod = volumeClass.getDeclaredMethod("getPath");
                getPathMethod.setAccessible(true);

                StorageManager sm = (StorageManager)getContext().getSystemService(Context.STORAGE_SERVICE);
                for (StorageVolume volume: sm.getStorageVolumes()){
                    String path = (String)getPathMethod.invoke(volume);

                    // 非主存储卷需可写才列出
                    if (!volume.isPrimary()) {
                        // Writability probe: an existing directory counts as writable; otherwise
                        // mkdirs must succeed, and afterwards only the innermost vantst directory
                        // is deleted, leaving any Recorder/Normal parents it created.
                        File vTestDir = new File(path + "/Recorder/Normal/vantst");
                        if (!vTestDir.exists()) {
                            if (vTestDir.mkdirs()) {
                                vTestDir.delete();
                            } else {
                                // A secondary volume where the probe cannot be created is left out
                                // of both lists.
                                continue;
                            }
                        }
                    }
                    storageDescriptions.add(volume.getDescription(getContext()));
                    storagePaths.add(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 从指定 XML 资源文件中补充属性设置界面.
        setPreferencesFromResource(R.xml.sentry_preferences, rootKey);
        // settings and activity are assigned above because bindPreference reads them.
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public final void bindPreference(Preference p) {
        // Branches that install a click listener, cache the switch, or meet an unknown key return
        // early; the rest set lsn and fall through to the shared registration at the end.
        Preference.OnPreferenceChangeListener lsn = null;

        if ("sentryEnable".equals(p.getKey())) {
            ((SwitchPreferenceCompat)p).setChecked(settings.sentryEnabled);
            lsn = new SentryPreferenceListener(this, 0);
        } else if ("sentry_open".equals(p.getKey())) {
            p.setOnPreferenceClickListener(new SentryPreferenceListener(this, 4));
            return;
        } else if ("sentry_panorama_record".equals(p.getKey())) {
            ((SwitchPreferenceCompat)p).setChecked(settings.panoramaRecord);
            lsn = new SentryPreferenceListener(this, 5);
        } else if ("sentry_TTS".equals(p.getKey())) {
            ((SwitchPreferenceCompat)p).setChecked(settings.ttsEnabled);
            lsn = new SentryPreferenceListener(this, 6);
        } else if ("sentry_screen_record".equals(p.getKey())) {
            try {
                // Any failure reading the recorder, such as a null screenRecorder, is swallowed
                // and the default title remains.
                if (this.activity.screenRecorder.isRecording()) {
                    p.setTitle(R.string.sentry_screen_record_stop);
                }
            } catch (Exception e) {
            }
            p.setOnPreferenceClickListener(new e(7, this, p));
            return;
        } else if ("sentry_open_cmd".equals(p.getKey())) {
            ((EditTextPreference)p).setText(settings.openCmd);
            lsn = new SentryPreferenceListener(this, 7);
        } else if ("sentry_opened_cmd".equals(p.getKey())) {
            ((EditTextPreference)p).setText(settings.openedCmd);
            lsn = new SentryPreferenceListener(this, 8);
        } else if ("sentry_close_cmd".equals(p.getKey())) {
            ((EditTextPreference)p).setText(settings.closeCmd);
            lsn = new SentryPreferenceListener(this, 9);
        } else if ("sentry_close_screen_cmd".equals(p.getKey())) {
            ((EditTextPreference)p).setText(settings.closeScreenCmd);
            lsn = new SentryPreferenceListener(this, 10);
        } else if ("sentry_keep_gb".equals(p.getKey())) {
            ((EditTextPreference)p).setText(String.valueOf(settings.keepGb));
            lsn = new SentryPreferenceListener(this, 11);
        } else if ("sentry_file_mb".equals(p.getKey())) {
            ((EditTextPreference)p).setText(String.valueOf(settings.fileMb));
            lsn = new SentryPreferenceListener(this, 1);
        } else if ("sentryDisable".equals(p.getKey())) {
            this.disablePref = (SwitchPreferenceCompat) p;
            this.disablePref.setChecked(!settings.sentryEnabled);
            return;
        } else if ("sentryStorage".equals(p.getKey())) {
            ListPreference prefs = (ListPreference) p;
            // Entries and values come from the cached lists in the same order, so each shown
            // description selects the path at its index; if the scan failed, both arrays are
            // empty.
            prefs.setEntries(storageDescriptions.toArray(new CharSequence[storageDescriptions.size()]));
            prefs.setEntryValues(storagePaths.toArray(new CharSequence[storagePaths.size()]));
            prefs.setValue(settings.storagePath);
            lsn = new SentryPreferenceListener(this, 2);
        } else if ("sentryAccuracy".equals(p.getKey())) {
            ((ListPreference)p).setValue(settings.accuracy == 100 ? "高" : "低");
            lsn = new SentryPreferenceListener(this, 3);
        } else {
            return;
        }
        p.setOnPreferenceChangeListener(lsn);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
