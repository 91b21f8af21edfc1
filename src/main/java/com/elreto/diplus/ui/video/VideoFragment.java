/*
 * Hosts a tab layout and a view pager whose pages are PlayerFragment instances. When the device
 * has acc-off video there are four tabs, mapped to positions 0 to 3. Otherwise there are two tabs,
 * shifted to positions 2 and 3. The same shift is applied when creating a page and when choosing
 * its title, so each page matches its tab label.
 */
package com.elreto.diplus.ui.video;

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

public class VideoFragment extends Fragment {
    public FragmentTabViewpagerBinding binding;
    public final PagerTabSource pagerAdapter = new PagerTabSource() {
        @Override
        public Fragment createFragment(int position) {
            // Without acc-off video, tab 0 becomes position 2 and tab 1 becomes position 3; only
            // position 0 gets hasRdo true.
            if (!DeviceFeatures.hasAccOffVideo()) position += 2;
            Fragment fragment = new PlayerFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putBoolean("hasRdo", position == 0);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public String getTitle(int position) {
            if (!DeviceFeatures.hasAccOffVideo()) position += 2;
            return VideoFragment.this.getString(position == 0 ? R.string.acc_off_video : 
                        (position == 1 ? R.string.time_lapse_video : 
                        (position == 2 ? R.string.panoramic_video : R.string.screencap)));
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTabViewpagerBinding.inflate(inflater, container);
        // The tab count must agree with the shift by two in createFragment and getTitle, or the
        // pager would ask for positions outside 0 to 3.
        int itemCount = DeviceFeatures.hasAccOffVideo()?4:2;
        pagerAdapter.attach(this, itemCount, binding.tabLayout, binding.pager);
        return binding.rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped once the view is destroyed so the fragment does not keep the old views alive.
        binding = null;
    }
}
