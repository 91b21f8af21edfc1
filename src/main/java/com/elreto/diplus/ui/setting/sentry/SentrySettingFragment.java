/*
 * Hosts the sentry settings as tabs in a view pager. With sentry features there are three tabs:
 * stall sentry, recorder and ACC sentry. Without them there is one tab, and every position is
 * remapped to 1, so it shows the recorder title and CdrSettingFragment. The view binding lives
 * only between onCreateView and onDestroyView.
 */
package com.elreto.diplus.ui.setting.sentry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentTabViewpagerBinding;

import app.handlers.PagerTabSource;

import app.util.DeviceFeatures;

public class SentrySettingFragment extends Fragment {
    public FragmentTabViewpagerBinding binding;

    /**
     * The title and fragment switches must stay in step with the tab count chosen in onCreateView.
     */
    public final PagerTabSource tabAdapter = new PagerTabSource() {
        @Override
        public final String getTitle(int position) {
            // Without full sentry support only the recorder tab is shown
            if (!DeviceFeatures.hasSentryFeatures()) position = 1;
            switch (position) {
                case 0:
                    return getString(R.string.sentinel);
                case 1:
                    return getString(R.string.recorder);
                case 2:
                    return getString(R.string.acc_on_sentinel);
                default:
                    // Positions past 2 get an empty title.
                    return "";
            }
        }

        @Override
        public final Fragment createFragment(int position) {
            if (!DeviceFeatures.hasSentryFeatures()) position = 1;
            switch (position) {
                case 0:
                    return new StallSettingFragment();
                case 1:
                    return new CdrSettingFragment();
                // Any position other than 0 or 1 yields the ACC sentry fragment.
                default:
                    return new AccSentrySettingFragment();
            }
        }
    };

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        binding = FragmentTabViewpagerBinding.inflate(inflater, parent);
        // With a count of 1 only position 0 is requested, and the adapter remaps it to the
        // recorder tab.
        int count = DeviceFeatures.hasSentryFeatures() ? 3 : 1;
        tabAdapter.attach(this, count, binding.tabLayout, binding.pager);
        return binding.rootLayout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is cleared to drop references to the
        // destroyed view hierarchy.
        binding = null;
    }
}
