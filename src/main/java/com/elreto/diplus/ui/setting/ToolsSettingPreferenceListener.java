package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

import app.util.AppUtils;

/**
 * Mode 0 toggles gonc and any other mode its compat mode. Every click makes a new key.
 */
public final class ToolsSettingPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final int mode;
    public final ToolsSettingFragment fragment;

    public ToolsSettingPreferenceListener(ToolsSettingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        switch (this.mode) {
            case 0: {
                ToolsSettingFragment self = this.fragment;
                boolean val2 = (boolean) (Boolean) value;
                self.naviActivity.state.setEnableGonc(val2);
                self.naviActivity.applyPendingSettings();
                return true;
            }
            default: {
                ToolsSettingFragment self = this.fragment;
                boolean val2 = (boolean) (Boolean) value;
                self.naviActivity.state.setGoncCompatMode(val2);
                self.naviActivity.applyPendingSettings();
                return true;
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
                // Each click replaces the key with a new random token, applies it, then redraws
                // the image so it shows the new key. Returning false leaves the click unhandled.
                this.fragment.naviActivity.state.setGoncKey(AppUtils.randomToken());
                this.fragment.naviActivity.applyPendingSettings();
                this.fragment.refreshImage();
                return false;
        }

}
