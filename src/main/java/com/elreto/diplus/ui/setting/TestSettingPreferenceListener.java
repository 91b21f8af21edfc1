package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

import com.elreto.diplus.safe.SafeRunner;

/**
 * One listener class serves several preferences; mode picks the action. Click handling only looks
 * at mode 0, change handling at modes 1 to 11.
 */
public final class TestSettingPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final TestSettingFragment fragment;
    public final int mode;

    public TestSettingPreferenceListener(TestSettingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Mode 0 asks the activity to recompute charge records; any other mode copies camera
        // arguments. Both return false, so the click is not reported as handled.
        switch (this.mode) {
            case 0: {
                var self = this.fragment;
                // Failures of the lookup are swallowed, so a click can never crash the settings
                // screen.
                try {
                    self.naviActivity.lookup("迪加重算充电记录");
                } catch (Throwable ignored) {
                }

                return false;
            }
            default:
                TestSettingFragment.copyCamArgs(this.fragment);
                return false;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        int modeValue2;
        // Most boolean modes forward to TestSettingAction through SafeRunner.runQuietly with a
        // different option number. For example, mode 7 maps to option 0 and mode 10 to option 6.
        // Unlisted modes, 0 and 4 among them, fall to option 3.
        switch (this.mode) {
            case 1: {
                var self = this.fragment;
                SafeRunner.runQuietly( new TestSettingAction(self, value, 5));
                return true;
            }
            case 2:
                // The result of applyAdbSetting decides whether the new switch value is kept; the
                // other cases always accept the change.
                return this.fragment.naviActivity.applyAdbSetting((boolean) (Boolean) value);
            case 3: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                SafeRunner.runQuietly(new TestSettingAction(self, value, 7));
                return true;
            }
            case 5: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                String txt;
                txt = (String)value;
                // Stored text is applied right away through applyPendingSettings, and an empty
                // string is passed on as it is.
                self.naviActivity.state.setApiAuthorization(txt);
                self.naviActivity.applyPendingSettings();
                return true;
            }
            case 6:
                // Cast unboxes a Boolean, so a null value throws here rather than inside the
                // activity.
                this.fragment.naviActivity.changeSettingBool(10, 0, (boolean) (Boolean) value);
                return true;
            case 7: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                SafeRunner.runQuietly(new TestSettingAction(self, value, 0));
                return true;
            }
            case 8: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                SafeRunner.runQuietly(new TestSettingAction(self, value, 1));
                return true;
            }
            case 9: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                SafeRunner.runQuietly(new TestSettingAction(self, value, 2));
                return true;
            }
            case 10: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                SafeRunner.runQuietly(new TestSettingAction(self, value, 6));
                return true;
            }
            case 11: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                SafeRunner.runQuietly(new TestSettingAction(self, value, 4));
                return true;
            }
            default: {
                modeValue2 = TestSettingFragment.initialValue;
                var self = this.fragment;
                SafeRunner.runQuietly(new TestSettingAction(self, value, 3));
                return true;
            }
        }
    }
}
