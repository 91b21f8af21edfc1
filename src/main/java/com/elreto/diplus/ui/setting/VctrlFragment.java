package com.elreto.diplus.ui.setting;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.TriggerConfStore;
import com.elreto.diplus.cmd.TriggerConfStore2;

import java.util.ArrayList;

/**
 * Vehicle-control screen. The custom and extra command stores are static, so they outlive this
 * fragment and are shared by every instance.
 */
public class VctrlFragment extends BaseFragment {

    public NaviActivity naviActivity;

    public ArrayList<String> macValues;
    public ArrayList<String> macLabels;

    /** True when the text holds only whitespace code points. */
    private static boolean isBlank(String text) {
        int length = text.length();
        int codePoint;
        for (int index = 0; index < length; index += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.vctrl_preferences, rootKey);
        naviActivity = (NaviActivity) getActivity();
        naviActivity.refreshState(null);
        // The MAC lists are rebuilt on every creation. Index 0 is always the "any" entry with an
        // empty value, so values and labels stay aligned at the same positions.
        macValues = new ArrayList<>();
        macLabels = new ArrayList<>();
        macValues.add("");
        macLabels.add(naviActivity.getString(R.string.any));
        // Failures in this step are swallowed, leaving only the "any" entry when it fails.
        SafeRunner.runQuietly(new VctrlPreferenceListener(this, 9));
        // Stores are created only once. Config is loaded into the existing instance on each
        // creation, so whether entries accumulate depends on loadConfig and loadFromJson.
        if (null == customCommands) {
            customCommands = new TriggerConfStore2();
        }
        String customConfig = naviActivity.getHostString(1);
        // Null or whitespace-only host strings are skipped so the loaders never see empty input.
        if (customConfig != null && !isBlank(customConfig)) {
            customCommands.loadConfig(customConfig);
        }
        if (null == extraCommands) {
            extraCommands = new TriggerConfStore();
        }
        String extraConfig = naviActivity.getHostString(2);
        if (extraConfig != null && !isBlank(extraConfig)) {
            extraCommands.loadFromJson(extraConfig);
        }
        // Binding needs the MAC lists and both stores to be filled first, since bindGroup iterates
        // their items.
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public final void bindPreference(Preference preference) {
        if ("dipilot_AutomaticEmergency".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            // Not persisted; the checked state always comes from state rather than shared
            // preferences.
            preferenceCompat.setPersistent(false);
            preferenceCompat.setChecked(naviActivity.state.autoDisableAutomaticEmergency);
            preferenceCompat.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 0));
        }
        if ("vctrl_enable_custom".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.enableTrigger);
            preferenceCompat.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 2));
        }
        if ("vctrl_hd_fisheye_preview".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.hdFisheyePreview);
            preferenceCompat.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 3));
        }
        if ("vctrl_fisheye_keep_alive".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.fisheyeKeepAlive);
            preferenceCompat.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 4));
        }
        if ("vctrl_reverse_open_window".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.reverseOpenWindow);
            preferenceCompat.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 5));
        }
        if ("vctrl_resume_window".equals(preference.getKey())) {
            final ListPreference listPreference = (ListPreference) preference;
            // Picks the first entry when the stored value matches no entry, so the list always
            // shows a selection.
            if (listPreference.getEntry() == null) {
                listPreference.setValueIndex(0);
            }
            listPreference.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 6));
        }
        if ("vctrl_fisheye_calibration".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new VctrlPreferenceListener(this, 1));
        }
        if ("vctrl_distance_front".equals(preference.getKey())) {
            final ListPreference listPreference = (ListPreference) preference;
            listPreference.setValueIndex(naviActivity.state.carDistance);
            listPreference.setOnPreferenceChangeListener(new CommandDispatcher(3, this, listPreference));
        }
        if ("vctrl_boot_cmd".equals(preference.getKey())) {
            final EditTextPreference editTextPreference = (EditTextPreference) preference;
            editTextPreference.setText(naviActivity.state.bootCmd);
            editTextPreference.setOnPreferenceChangeListener(new CommandDispatcher(4, this, editTextPreference));
        }
        if ("vctrl_bluetooth_mac".equals(preference.getKey())) {
            final ListPreference listPreference = (ListPreference) preference;
            // Entries and values must be set before setValue, otherwise the configured MAC cannot
            // match any entry.
            listPreference.setEntries(macLabels.toArray(new CharSequence[0]));
            listPreference.setEntryValues(macValues.toArray(new CharSequence[0]));
            // Element 0 of the Bluetooth config is the MAC and element 1 the RSSI type.
            listPreference.setValue(naviActivity.state.getBluetoothParts()[0]);
            listPreference.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 7));
        }
        if ("vctrl_bluetooth_rssi_type".equals(preference.getKey())) {
            final ListPreference listPreference = (ListPreference) preference;
            listPreference.setValue(naviActivity.state.getBluetoothParts()[1]);
            listPreference.setOnPreferenceChangeListener(new VctrlPreferenceListener(this, 8));
        }
    }

    @Override
    public final void bindPreferenceGroup(PreferenceGroup preferenceGroup) {
        super.bindPreferenceGroup(preferenceGroup);
        if ("vctrl_custom".equals(preferenceGroup.getKey())) {
            customGroup = preferenceGroup;
            // Each store's items are iterated under that store's own lock, so a concurrent change
            // cannot alter the list mid-iteration. Custom items are added before extra items.
            synchronized (customCommands.lock) {
                customCommands.triggers.forEach(new VctrlPreferenceAdder(this, 0));
            }
            synchronized (extraCommands.lock) {
                extraCommands.triggerConfs.forEach(new VctrlPreferenceAdder(this, 1));
            }
        }
    }

    public PreferenceGroup customGroup;

    public static TriggerConfStore2 customCommands;

    public static TriggerConfStore extraCommands;

}
