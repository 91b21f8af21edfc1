/*
 * Serves as click listener, change listener and background task for the system optimization
 * screen, with kind selecting the behavior. A click wraps a new instance of kind 3 or 4 in
 * SafeRunner.runQuietly, and run then sends one of two fixed lookup strings to the activity.
 */
package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

import com.elreto.diplus.safe.SafeRunner;

public final class SysOptimizeListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, SafeRunner.VoidTask {
    public final int kind;
    public final SysOptimizeFragment fragment;

    public SysOptimizeListener(SysOptimizeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SysOptimizeFragment fragment2 = this.fragment;
        fragment2.getClass();
        boolean silentMode = ((Boolean) newValue).booleanValue();
        // The change listener ignores kind: it stores the new boolean in the activity state,
        // applies pending settings, and returns true so the preference keeps the new value.
        fragment2.activity.state.setPressingAutovoice1(silentMode);
        fragment2.activity.applyPendingSettings();
        return true;
    }

    public final boolean onPreferenceClick(Preference preference) {
        int i = this.kind;
        SysOptimizeFragment fragment2 = this.fragment;
        switch (i) {
            case 0:
                fragment2.getClass();
                // Kind 0 leads to kind 3; kind 1 and any other value lead to kind 4. Both clicks
                // return false.
                SafeRunner.runQuietly(new SysOptimizeListener(fragment2, 3));
                return false;
            case 1:
            default:
                fragment2.getClass();
                SafeRunner.runQuietly(new SysOptimizeListener(fragment2, 4));
                return false;
        }
    }

    public final void run() {
        int i = this.kind;
        SysOptimizeFragment sysOptimizeFragment = this.fragment;
        switch (i) {
            case 3:
                sysOptimizeFragment.activity.lookup("迪加禁用小迪");
                return;
            default:
                sysOptimizeFragment.activity.lookup("迪加恢复小迪");
                return;
        }
    }
}
