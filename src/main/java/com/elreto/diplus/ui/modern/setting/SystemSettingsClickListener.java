/*
 * Click handler for the system settings dialog that either closes it or switches it to one of its
 * sections, picked by an integer code fixed at construction. Code 0 dismisses the fragment. Codes
 * 1 to 6 select STATUS, STARTUP, ADB, DISPLAY, PERFORMANCE and DIAGNOSTICS in that order, and any
 * other value selects AUDIO. Switching sections goes through the fragment's setScope, so this
 * listener holds no state of its own beyond the code and the fragment.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;

public final class SystemSettingsClickListener implements View.OnClickListener {
    // Selects which system settings action the click performs.
    public final int action;

    public final ModernSystemSettingsDialogFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        ModernSystemSettingsDialogFragment modernSystemSettingsDialogFragment = this.fragment;
        switch (i) {
            case 0:
                ModernSystemSettingsDialogFragment.StatusPoller poller = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                // Closes the whole dialog instead of changing section.
                modernSystemSettingsDialogFragment.dismiss();
                return;
            case 1:
                ModernSystemSettingsDialogFragment.StatusPoller poller2 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                // Each section case only calls setScope; what the section shows is left to the
                // fragment.
                modernSystemSettingsDialogFragment.setScope(ModernSystemSettingsDialogFragment.Scope.STATUS);
                return;
            case 2:
                ModernSystemSettingsDialogFragment.StatusPoller poller3 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                modernSystemSettingsDialogFragment.setScope(ModernSystemSettingsDialogFragment.Scope.STARTUP);
                return;
            case 3:
                ModernSystemSettingsDialogFragment.StatusPoller poller4 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                modernSystemSettingsDialogFragment.setScope(ModernSystemSettingsDialogFragment.Scope.ADB);
                return;
            case 4:
                ModernSystemSettingsDialogFragment.StatusPoller poller5 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                modernSystemSettingsDialogFragment.setScope(ModernSystemSettingsDialogFragment.Scope.DISPLAY);
                return;
            case 5:
                ModernSystemSettingsDialogFragment.StatusPoller poller6 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                modernSystemSettingsDialogFragment.setScope(ModernSystemSettingsDialogFragment.Scope.PERFORMANCE);
                return;
            case 6:
                ModernSystemSettingsDialogFragment.StatusPoller poller7 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                modernSystemSettingsDialogFragment.setScope(ModernSystemSettingsDialogFragment.Scope.DIAGNOSTICS);
                return;
            // Catches every remaining code; for example, both 7 and -1 open AUDIO.
            default:
                ModernSystemSettingsDialogFragment.StatusPoller poller8 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                modernSystemSettingsDialogFragment.setScope(ModernSystemSettingsDialogFragment.Scope.AUDIO);
                return;
        }
    }

    /**
     * Each button needs its own instance with its own code; all instances can share the same
     * fragment.
     */
    public SystemSettingsClickListener(ModernSystemSettingsDialogFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }
}
