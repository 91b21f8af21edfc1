package com.elreto.diplus.ui.setting;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.DispatchTask2;

import app.externalaudio.TaskDispatcher;
import app.theme.ModernPrefs;
import app.util.AppUtils;

public class SettingFragment extends BaseFragment implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // 先从基础数据中获取状态
        ListPreference preference = findPreference("ExternalAudioPlaybackMode");
        NaviActivity activity = (NaviActivity) requireActivity();
        preference.setEnabled(activity.connected);
        preference.setValue(String.valueOf(activity.state.externalAudioPlaybackMode));
        preference.setSummaryProvider(new TaskDispatcher(this, 23));

        activity.refreshState(new ResultConsumer(this, DEFAULT_FLAG, activity, preference));
        preference.setOnPreferenceChangeListener(new TaskDispatcher(activity, 24));
        if (AppUtils.requestPermissions) {
            super.onCreatePreferences(savedInstanceState, rootKey);
        }
    }

    /** Preference 1.1 hands an entry's sub-screen only to this callback fragment, not to the parents. */
    @Override
    public final Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public final boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference preference) {
        FragmentManager fragmentManager = getParentFragmentManager();
        // Instantiate the new Fragment
        final Bundle args = preference.getExtras();
        final Fragment fragment = fragmentManager.getFragmentFactory().instantiate(
                requireActivity().getClassLoader(), preference.getFragment());
        fragment.setArguments(args);
        // noinspection deprecation
        fragment.setTargetFragment(caller, DEFAULT_FLAG);
        // replace the existing Fragment with new Fragment
        fragmentManager.beginTransaction()
                .replace(((View) requireView().getParent()).getId(), fragment)
                .setReorderingAllowed(true)
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public final void bindPreference(Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference pref = (ListPreference) preference;
            String key = pref.getKey();
            String value;
            if ("start_ui_mode".equals(key)) {
                value = ModernPrefs.isModernStart(requireContext()) ? "modern" : "classic";
            } else if ("modern_start_page".equals(key)) {
                value = ModernPrefs.isUsageStartPage(requireContext()) ? "usage" : "video";
            } else if ("modern_ui_theme".equals(key)) {
                value = ModernPrefs.getUiTheme(requireContext());
            } else {
                return;
            }
            pref.setPersistent(false);
            pref.setValue(value);
            pref.setOnPreferenceChangeListener(new DispatchTask2(29, this, key));
        }
    }
}
