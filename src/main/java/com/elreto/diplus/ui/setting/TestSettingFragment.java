package com.elreto.diplus.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.common.AdbHelper;
import app.util.DeviceFeatures;

/**
 * Settings screen for diagnostic switches; each bound preference mirrors a field of the activity's
 * state and hands changes to a listener selected by an integer tag.
 */
public class TestSettingFragment extends BaseFragment {

    public NaviActivity naviActivity;

    /** Copies the AVM camera configuration to the clipboard and shows it in a toast. */
    public static void copyCamArgs(TestSettingFragment fragment) {
        // An absent property comes back empty, so the length check below skips the clipboard and
        // toast when no AVM camera configuration is set.
        String camArgs = SystemProperties.get("vehicle.config.camInfo.avm");
        if (camArgs != null && camArgs.length() > 0) {
            ((ClipboardManager) fragment.getContext().getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText("text", camArgs));
            Toast.makeText(fragment.getContext(), camArgs, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preference tree must be inflated before the activity is fetched, because the
        // superclass call at the end walks this tree and calls bindPreference for each entry.
        setPreferencesFromResource(R.xml.test_preferences, rootKey);
        naviActivity = (NaviActivity) getActivity();
        // State is refreshed before binding so the switches below read current values rather than
        // stale ones.
        naviActivity.refreshState(null);
        // Kept last: binding reads naviActivity, which is only assigned above.
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    /**
     * Keys are compared one after another rather than in an else-chain; each key matches at most
     * one block, and the cast in that block must agree with the preference type declared in the
     * XML.
     */
    @Override
    public final void bindPreference(Preference preference) {
        if ("test_visible_Floating".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 6));
        }
        if ("test_enable_stall_log".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.enableStallLog);
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 7));
        }
        if ("test_enable_belt_deputy".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.beltDeputy);
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 8));
        }
        if ("test_exit_after_uninstall".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            // The switch shows the inverse of keepAfterUninstall, so checked means the app exits
            // after uninstall.
            preferenceCompat.setChecked(!naviActivity.state.exitAfterUninstall);
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 9));
        }
        if ("test_enable_rd".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.enableRdd);
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 10));
        }
        if ("test_enable_logcat".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.logcat);
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 11));
        }
        if ("test_debug_mode".equals(preference.getKey())) {
            ListPreference listPreference = (ListPreference) preference;
            // setValueIndex needs debugMode to lie within the entry list's range, or the list has
            // no valid selection.
            listPreference.setValueIndex(naviActivity.state.debugMode);
            listPreference.setOnPreferenceChangeListener(new ListPreferenceChangeListener(this, listPreference, 1));
        }
        if ("test_enable_trigger_log".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.triggerLog);
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 12));
        }
        if ("test_log_byd_data".equals(preference.getKey())) {
            // The title flips between start and stop depending on whether a BYD data capture is
            // active, meaning bydData is non-null.
            preference.setTitle(naviActivity.bydData == null ? R.string.test_log_byd_data_start : R.string.test_log_byd_data_stop);
            preference.setOnPreferenceClickListener(new CommandDispatcher(2, this, preference));
        }
        if ("test_calc_charging".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new TestSettingPreferenceListener(this, 0));
        }
        if ("test_calc_alarm".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new androidx.media3.common.e(12));
        }
        if ("test_visible_Sphere".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(naviActivity.state.enableSphere);
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 1));
        }
        if ("stall_sleep".equals(preference.getKey())) {
            ListPreference listPreference = (ListPreference) preference;
            // stallSleepIndex must be a valid index into this list's entries.
            listPreference.setValueIndex(naviActivity.state.stallSleep);
            listPreference.setOnPreferenceChangeListener(new ListPreferenceChangeListener(this, listPreference, 0));
        }
        if ("test_enable_adb".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            // The ADB switch reflects the live system setting, not stored state, so it stays
            // accurate when ADB is toggled elsewhere.
            preferenceCompat.setChecked(AdbHelper.isAdbEnabled(getContext().getContentResolver()));
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 2));
        }
        if ("test_auto_enable_adb".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(DeviceFeatures.isAutoAdbEnabled());
            preferenceCompat.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 3));
        }
        if ("test_copy_cam_args".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new TestSettingPreferenceListener(this, 4));
        }
        if ("test_api_auth".equals(preference.getKey())) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            // The auth text is pushed from state each time the screen binds, overriding any value
            // the preference persisted itself.
            editTextPreference.setText(naviActivity.state.apiAuthorization);
            editTextPreference.setOnPreferenceChangeListener(new TestSettingPreferenceListener(this, 5));
        }
    }

    public static final int initialValue = 0;
}
