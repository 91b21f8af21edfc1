package com.elreto.diplus.ui.setting;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.cmd.ConditionCmd;
import com.elreto.diplus.cmd.ConditionCmdStore;
import com.elreto.diplus.ui.common.KeyEditTextPreference;

import java.util.List;

/**
 * Voice-assistant screen. The command store is static, so it is shared across instances and
 * survives recreation.
 */
public class XiaoDiFragment extends BaseFragment {

    public NaviActivity naviActivity;

    public List<TextToSpeech.EngineInfo> engines;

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
        setPreferencesFromResource(R.xml.xiaodi_preferences, rootKey);
        naviActivity = (NaviActivity) getActivity();
        // The store is created once; later creations reload config into the same instance.
        if (null == commandHolder) {
            commandHolder = new ConditionCmdStore();
        }
        String commandConfig = naviActivity.getHostString(0);
        if (commandConfig != null && !isBlank(commandConfig)) {
            commandHolder.loadFromJson(commandConfig);
        }
        naviActivity.refreshState(null);
        // This instance is used only to list the installed engines. No init listener is given and
        // the instance is never shut down here.
        TextToSpeech textToSpeech = new TextToSpeech(getContext(), null);
        engines = textToSpeech.getEngines();
        // Binding reads engines and commandHolder, so both must be set before this call.
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public final void bindPreference(Preference preference) {
        if ("xiaodi_one_touch_ventilation".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new XiaoDiPreferenceListener(this, 0));
        }
        if ("xiaodi_close_ventilation".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new XiaoDiPreferenceListener(this, 4));
        }
        if ("xiaodi_one_touch_battery_saver".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new XiaoDiPreferenceListener(this, 5));
        }
        if ("xiaodi_pause_msec".equals(preference.getKey())) {
            final EditTextPreference editTextPreference = (EditTextPreference) preference;
            // Not persisted; the shown value always comes from state.xiaodiCommandDelayMillis.
            editTextPreference.setPersistent(false);
            editTextPreference.setText(String.valueOf(naviActivity.state.xiaodiCommandDelayMillis));
            editTextPreference.setOnBindEditTextListener(new androidx.media3.common.e(13));
            editTextPreference.setOnPreferenceChangeListener(new CommandDispatcher(6, this, editTextPreference));
        }
        if ("xiaodi_mcu_type".equals(preference.getKey())) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setValueIndex(naviActivity.state.yM);
            listPreference.setOnPreferenceChangeListener(new CommandDispatcher(5, this, listPreference));
        }
        if ("xiaodi_tts".equals(preference.getKey())) {
            final ListPreference listPreference = (ListPreference) preference;
            // One extra slot holds the built-in "BYD" choice at index 0. Installed engines fill
            // slots 1..n, so 2 engines give 3 entries.
            CharSequence[] entries = new CharSequence[engines.size() + 1];
            CharSequence[] entryValues = new CharSequence[engines.size() + 1];
            entries[0] = "BYD";
            entryValues[0] = "BYD";
            for (int i = 0; i < engines.size(); i++) {
                entries[i + 1] = engines.get(i).label;
                entryValues[i + 1] = engines.get(i).name;
            }
            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            // When ttsEngine matches no entry value, the list shows no selection.
            listPreference.setValue(naviActivity.state.ttsEngine);
            listPreference.setOnPreferenceChangeListener(new XiaoDiPreferenceListener(this, 1));
        }
        if ("xiaodi_tts_ps14".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.ttsPs14);
            preferenceCompat.setOnPreferenceChangeListener(new XiaoDiPreferenceListener(this, 2));
        }
        if ("xiaodi_pressing".equals(preference.getKey())) {
            final SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.pressingXiaodi);
            preferenceCompat.setOnPreferenceChangeListener(new XiaoDiPreferenceListener(this, 3));
        }
        if ("xiaodi_baidu_home".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new XiaoDiPreferenceListener(this, 6));
        }
        if ("xiaodi_baidu_to_company".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new XiaoDiPreferenceListener(this, 7));
        }
        if ("xiaodi_add_temp".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new XiaoDiPreferenceListener(this, 8));
        }
        if ("xiaodi_add_temp2".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new XiaoDiPreferenceListener(this, 9));
        }
        if ("xiaodi_add".equals(preference.getKey())) {
            final KeyEditTextPreference KeyEditTextPreference = (KeyEditTextPreference) preference;
            KeyEditTextPreference.setOnPreferenceChangeListener(new XiaoDiPreferenceListener(this, 10));
        }
    }

    /**
     * Adds an editable entry keyed "xiaodi_custom_" + key. Any failure, such as customGroup still
     * being null before bindGroup, is swallowed so one bad item does not stop the rest.
     */
    public final void addItem(String key, String value) {
        try {
            final EditTextPreference editTextPreference = new EditTextPreference(getContext());
            editTextPreference.setKey("xiaodi_custom_" + key);
            editTextPreference.setTitle(key);
            editTextPreference.setDialogTitle(key);
            editTextPreference.setText(value);
            editTextPreference.setSummary(value);
            editTextPreference.setOnPreferenceChangeListener(new androidx.media3.common.e(14));
            customGroup.addPreference(editTextPreference);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Stores a command with no condition under the given name, replacing one of the same name,
     * and lists it with the other custom entries.
     */
    public final void addCustomCmd(String key, String value) {
        ConditionCmd cmd = new ConditionCmd(null, value, null);
        synchronized (commandHolder.lock) {
            commandHolder.cmdsByName.put(key, cmd);
        }
        // The host keeps the XiaoDi commands (record 0), as the automation dialog saves them.
        naviActivity.client.putString(0, commandHolder.serialize());
        if (customGroup != null) {
            Preference existing = customGroup.findPreference("xiaodi_custom_" + key);
            if (existing != null) {
                customGroup.removePreference(existing);
            }
        }
        addItem(key, cmd.toString());
    }

    @Override
    public final void bindPreferenceGroup(PreferenceGroup preferenceGroup) {
        super.bindPreferenceGroup(preferenceGroup);
        if ("xiaodi_custom".equals(preferenceGroup.getKey())) {
            // Must be assigned before iterating, since each item is added to customGroup through
            // addItem.
            customGroup = preferenceGroup;
            // Held during iteration so the item list cannot change while entries are added.
            synchronized (commandHolder.lock) {
                commandHolder.cmdsByName.forEach(new ActionDispatcher(this, 8));
            }
        }
    }

    public PreferenceGroup customGroup;

    public static ConditionCmdStore commandHolder;

}
