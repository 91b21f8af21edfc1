/*
 * Applies one boolean debug setting captured at construction. The option picks the setter on the
 * activity's state, and each branch then calls applyPendingSettings so the change goes out at
 * once. TestSettingPreferenceListener builds these and runs them through SafeRunner.runQuietly.
 */
package com.elreto.diplus.ui.setting;

import com.elreto.diplus.safe.SafeRunner;

public final class TestSettingAction implements SafeRunner.VoidTask {
    public final Object value;
    public final TestSettingFragment fragment;
    public final int option;

    public TestSettingAction(TestSettingFragment fragment, Object value, int option) {
        this.option = option;
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.option) {
            case 0:
                // value must be a Boolean: null fails on unboxing and any other type fails the
                // cast.
                this.fragment.naviActivity.state.setEnableStallLog((Boolean) this.value);
                this.fragment.naviActivity.applyPendingSettings();
                return;
            case 1:
                this.fragment.naviActivity.state.setBeltDeputy((Boolean) this.value);
                this.fragment.naviActivity.applyPendingSettings();
                return;
            case 2:
                // Option 2 is inverted, so a true value stores false for exitAfterUninstall and
                // vice versa.
                this.fragment.naviActivity.state.setExitAfterUninstall((!((Boolean) this.value)));
                this.fragment.naviActivity.applyPendingSettings();
                return;
            case 3:
                this.fragment.naviActivity.state.setTriggerLog((Boolean) this.value);
                this.fragment.naviActivity.applyPendingSettings();
                return;
            case 4:
                this.fragment.naviActivity.state.setLogcat((Boolean) this.value);
                this.fragment.naviActivity.applyPendingSettings();
                return;
            case 5:
                this.fragment.naviActivity.state.setEnableSphere((Boolean) this.value);
                this.fragment.naviActivity.applyPendingSettings();
                return;
            case 6:
                this.fragment.naviActivity.state.setEnableRdd((Boolean) this.value);
                this.fragment.naviActivity.applyPendingSettings();
                return;
            default:
                // Option 7 and any option above 6 save the auto-enabled flag through the activity
                // itself instead of through its state.
                this.fragment.naviActivity.saveAutoEnabled((Boolean) this.value);
                this.fragment.naviActivity.applyPendingSettings();
        }

    }
}
