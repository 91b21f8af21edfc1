/*
 * Applies one recorder list-preference change to the activity's shared state and then pushes it
 * with applyPendingSettings. The fragment and the ListPreference are captured at construction, and
 * kind picks the setting. Most kinds store the chosen entry's position from findIndexOfValue
 * rather than the raw string. Kind 3 stores the parsed value itself and refreshes the summary.
 * Every branch returns true, so the preference always keeps the new value.
 */
package app.settings.listeners;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.elreto.diplus.ui.setting.sentry.CdrSettingFragment;

public final class CdrListPrefListener implements Preference.OnPreferenceChangeListener {
    // Selects which list preference this listener handles.
    public final int kind;
    public final CdrSettingFragment fragment;
    public final ListPreference preference;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        CdrSettingFragment cdrSettingFragment = this.fragment;
        ListPreference listPreference = this.preference;
        switch (this.kind) {
            case 0:
                // findIndexOfValue returns -1 when the string is not among the entry values, and
                // that -1 is stored unchanged. The second argument is 1 here, where the stall
                // screen passes 0 to the same setter.
                cdrSettingFragment.naviActivity.state.setFrameRate(listPreference.findIndexOfValue((String) obj), 1);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 1:
                cdrSettingFragment.naviActivity.state.setCodecAb(listPreference.findIndexOfValue((String) obj));
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 2:
                cdrSettingFragment.naviActivity.state.setPanoramaResolution(listPreference.findIndexOfValue((String) obj));
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            case 3:
                cdrSettingFragment.getClass();
                // The entry value must itself be a decimal number: "2" stores 2, and a non-numeric
                // string throws NumberFormatException out of the listener.
                int parseInt = Integer.parseInt((String) obj);
                cdrSettingFragment.naviActivity.state.setCameraFanoutRenderMode(parseInt);
                // The summary is refreshed from the parsed value, not an index, before the
                // settings are applied.
                cdrSettingFragment.updateRenderModeSummary(listPreference, parseInt);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
            // Kind 4 and any other unlisted kind land here and apply a preset by index.
            default:
                cdrSettingFragment.getClass();
                cdrSettingFragment.naviActivity.state.applyPreset(listPreference.findIndexOfValue((String) obj), 1);
                cdrSettingFragment.naviActivity.applyPendingSettings();
                return true;
        }
    }

    public CdrListPrefListener(CdrSettingFragment cdrSettingFragment, ListPreference listPreference, int i) {
        this.kind = i;
        this.fragment = cdrSettingFragment;
        this.preference = listPreference;
    }
}
