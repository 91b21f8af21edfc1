/*
 * Hosts a five-page ViewPager2 with tabs for live data, trip, charging, off-power and alarm pages,
 * all built by TabFactory. PageChangeCallback shows the customize-fields button only on the first
 * page, and a click on that button is passed to the page's child fragment. onResult recolors the
 * tabs and the button with an accent color and passes the same color to each child fragment that
 * implements IntCallback. onDestroyView unregisters the callback and detaches the adapter before
 * it drops the binding.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.handlers.PagerTabSource;
import app.theme.IntCallback;
import app.theme.ModernStyles;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentModernUsageBinding;

public class ModernUsageFragment extends Fragment implements IntCallback {

    public FragmentModernUsageBinding binding;

    public final TabFactory tabs = new TabFactory();

    public PageChangeCallback pageCallback;

    final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public final void onPageSelected(int position) {
            // INVISIBLE rather than GONE keeps the button's space in the layout while it is
            // hidden.
            binding.customizeFields.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        }

    }



    final class TabFactory implements PagerTabSource {
        @Override
        public final String getTitle(int pos) {
            // Positions 0 to 3 map to fixed titles, and any other position (here 4) falls to the
            // alarm title, as createFragment also does.
            return getString(switch (pos){
            case 0 -> R.string.modern_usage_live;
            case 1 ->   R.string.title_trip;
            case 2 ->   R.string.title_charging;
            case 3 ->   R.string.off_power_title;
            default -> R.string.alarm;
            });
        }

        @Override
        public final Fragment createFragment(int pos) {
            return switch (pos){
                case 0 -> new ModernVehicleDataFragment();
                case 1 -> new ModernTripFragment();
                case 2 -> new ModernChargingFragment();
                case 3 -> new ModernSolteTecFragment();
                default -> new ModernAlarmFragment();
            };
        }
    }

    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentModernUsageBinding.inflate(inflater, container, false);


        // The count of 5 matches getTitle and createFragment, which have four explicit positions
        // plus the default.
        tabs.attach(this, 5, binding.tabLayout, binding.pager);

        // Keeps up to three pages on each side of the current one. From page 0, pages 1 to 3 stay
        // created and page 4 does not.
        binding.pager.setOffscreenPageLimit(3);

        pageCallback = new PageChangeCallback();

        binding.pager.registerOnPageChangeCallback(pageCallback);

        // The click does nothing if no child has the tag "f" plus the current position, or if that
        // child is not the live-data fragment.
        binding.customizeFields.setOnClickListener(v -> {
            // 字段编辑器由当前页的子 fragment 自己打开。
            Fragment child = getChildFragmentManager().findFragmentByTag("f" + binding.pager.getCurrentItem());
            if (child instanceof ModernVehicleDataFragment fragment) {
                fragment.showCustomizeDialog();
            }
        });

        // Applies the current accent once the binding exists. onResult returns early while binding
        // is null.
        onResult(ModernStyles.getAccentColor(requireContext()));

        return binding.getRoot();
    }

    @Override
    public final void onResult(int accent) {
        // Ignores calls that arrive after onDestroyView has cleared the binding.
        if (binding == null) return;
        int unselected = ContextCompat.getColor(requireContext(), R.color.modern_text_secondary);
        // An alpha of 48 out of 255 gives a faint ripple: accent 0xFF2196F3 becomes 0x302196F3.
        int ripple = ColorUtils.setAlphaComponent(accent, 48);
        binding.tabLayout.setSelectedTabIndicatorColor(accent);
        binding.tabLayout.setTabTextColors(unselected, accent);
        binding.tabLayout.setTabRippleColor(ColorStateList.valueOf(ripple));
        ModernStyles.styleTextTab(binding.customizeFields, accent, true);
        // 所有子 fragment 都刷新(不止当前页)。
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof IntCallback callback) callback.onResult(accent);
        }
    }

    @Override
    public final void onDestroyView() {
        if (binding != null) {
            if (pageCallback != null) {
                binding.pager.unregisterOnPageChangeCallback(pageCallback);
                pageCallback = null;
            }
            // Detaches the adapter before the view is destroyed, so the pager no longer points at
            // it.
            binding.pager.setAdapter(null);
        }
        binding = null;
        super.onDestroyView();
    }
}
