/*
 * Builds the authorization settings screen from the auth_preferences XML and attaches behaviour to
 * each preference by matching its key. Click and change handlers are AuthPreferenceListener
 * objects that share this fragment and differ only by a selector number, 0 to 5. Two list
 * preferences get a default value when none is stored: boot_type and base_language. Keys that
 * match no branch are left untouched.
 */
package com.elreto.diplus.ui.setting;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.DispatchTask2;

public class AuthSettingFragment extends BaseFragment {

  public static final int defaultIndex = 0;
  public NaviActivity activity;

  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.auth_preferences, rootKey);
    // The host activity is cast to NaviActivity and stored before the superclass call.
    activity = (NaviActivity) getActivity();
    super.onCreatePreferences(savedInstanceState, rootKey);
  }

  @Override
  public final void bindPreference(Preference preference) {
    if ("auth_diplus".equals(preference.getKey())) {
      // The second argument picks the action; each key below gets its own number, so keep them
      // distinct when adding keys.
      preference.setOnPreferenceClickListener(new AuthPreferenceListener(this, 0));
    } else if ("auth_diplus_copy".equals(preference.getKey())) {
      preference.setOnPreferenceClickListener(new AuthPreferenceListener(this, 1));
    } else if ("base_ui4".equals(preference.getKey())) {
      SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
      switchPreferenceCompat.setOnPreferenceChangeListener(new AuthPreferenceListener(this, 2));
    } else if ("boot_type".equals(preference.getKey())) {
      ListPreference listPreference = (ListPreference) preference;
      // With no selected entry, the first option is chosen so the list never shows an empty
      // summary.
      if (listPreference.getEntry() == null) {
        listPreference.setValueIndex(0);
      }
    } else if ("base_language".equals(preference.getKey())) {
      ListPreference listPreference = (ListPreference) preference;
      if (listPreference.getValue() == null) {
        // An unset language becomes "auto" before the change listener is attached, so setting this
        // default does not go through that listener.
        listPreference.setValue("auto");
      }
      listPreference.setOnPreferenceChangeListener(
          new DispatchTask2(25, this, listPreference));
    } else if ("toBydDevelopment".equals(preference.getKey())) {
      preference.setOnPreferenceClickListener(new AuthPreferenceListener(this, 3));
    } else if ("installAdbApk".equals(preference.getKey())) {
      preference.setOnPreferenceClickListener(new AuthPreferenceListener(this, 4));
    } else if ("toSetWhiteList".equals(preference.getKey())) {
      preference.setOnPreferenceClickListener(new AuthPreferenceListener(this, 5));
    }
  }
}
