/*
 * Serves three preference change actions, selected by settingAction, plus one click action for a
 * single settings fragment. Action 0 handles the power boot switch, action 1 stores the resolution
 * string, and any other value stores the codec type. Each change writes to the activity state,
 * calls applyPendingSettings and returns true so the preference keeps the new value. The click
 * handler sends a setting change and reloads the fragment's codec and size lists.
 */
package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

public final class RtvsSettingChangeListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final RtvsSettingFragment fragment;
    public final int settingAction;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        final RtvsSettingFragment frag = fragment;
        switch (settingAction) {
            case 0:
                final boolean codecsLoaded = RtvsSettingFragment.codecsLoaded;
                frag.getClass();
                // The new value must be a Boolean, so this action is only valid on a switch
                // preference.
                boolean booleanValue = (Boolean) obj;
                if (booleanValue) {
                    frag.activity.requestSecureSettings(true);
                }
                // Keeps the other switch opposite to the power boot switch.
                frag.qlyDisableSwitch.setChecked(!booleanValue);
                frag.activity.state.setPowerBoot(booleanValue);
                frag.activity.applyPendingSettings();
                return true;
            case 1:
                final boolean codecsLoaded2 = RtvsSettingFragment.codecsLoaded;
                frag.getClass();
                frag.activity.state.setResolution(obj.toString());
                frag.activity.applyPendingSettings();
                return true;
            default:
                // The comparison is null safe: "H265" maps to 99, and every other value, including
                // null, maps to 98.
                frag.activity.state.setCAvCodeType(("H265".equals(obj) ? 99 : 98));
                frag.activity.applyPendingSettings();
                return true;
        }
    }

    public RtvsSettingChangeListener(RtvsSettingFragment rtvsSettingFragment, int i) {
        this.settingAction = i;
        fragment = rtvsSettingFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final RtvsSettingFragment frag = fragment;
        frag.activity.changeSetting(11, -1, 0);
        // The flag is set before reloading so loadCodecsAndSizes does not reuse the cached
        // lists.
        RtvsSettingFragment.codecsLoaded = true;
        frag.loadCodecsAndSizes();
        // Returning false reports the click as not consumed, so the preference's default click
        // handling still runs.
        return false;
    }
}
