/*
 * Hosts the video browser: a ViewPager2 of either two or four page fragments with tabs, a
 * grid-columns slider persisted in default preferences, a date button, a refresh button and event
 * filter chips. Each pager position has a VideoDayGroup, and refreshDayHeader reads the current
 * position's group to fill the header and enable controls. The accent color is applied here and
 * forwarded to child fragments. The page callback, tab mediator and adapter are created in
 * onViewCreated and released in onDestroyView while the binding still exists.
 */
package com.elreto.diplus.ui.modern.video;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayoutMediator;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernFragmentVideoBinding;
import com.elreto.diplus.databinding.ModernFragmentVideoPageBinding;

import java.util.ArrayList;

import app.externalaudio.TaskDispatcher;
import app.video.popup.CalendarPopup;
import app.video.popup.FilterClickListener;
import app.video.popup.SeekChangeListener;
import app.theme.IntCallback;
import app.theme.ModernStyles;
import app.util.DeviceFeatures;

public final class ModernVideoFragment extends Fragment implements IntCallback {

    public static final int defaultPage = 0;

    public ModernFragmentVideoBinding binding;
    public ViewPager2.OnPageChangeCallback pageCallback;
    public TabLayoutMediator tabMediator;
    /**
     * Always four groups, indexed by pager position (currentPosition), not by page index.
     */
    public final VideoDayGroup[] dayGroups = new VideoDayGroup[]{
            new VideoDayGroup(), new VideoDayGroup(), new VideoDayGroup(), new VideoDayGroup()
    };
    // The first two of the four pages are left out unless all pages are shown.
    public final int pageOffset = DeviceFeatures.hasAccOffVideo() ? 0 : 2;
    /**
     * Either 4 or 2 pages, depending on the offset above.
     */
    public final int pageCount = 4 - pageOffset;
    /**
     * Pager position of the selected page. Its page index is currentPosition + pageOffset.
     */
    public int currentPosition;
    public int gridColumns;
    public int accentColor;
    public CalendarPopup loadingDialog;

    /**
     * Per-page header state, as refreshDayHeader uses it. keys is an 8-character day key and
     * latest the count shown beside it. An empty data list disables the date button. sortOrder
     * hides the filters and disables refresh, and modifiedAt holds the selected filter category.
     */
    public static final class VideoDayGroup {

        public final ArrayList<String> data = new ArrayList<>();
        public String keys;
        public int latest;
        public boolean sortOrder;
        public int modifiedAt;
    }

    /**
     * The color is stored before the binding check, so a later view can still use it through
     * applyFilterTint. The ripple uses the accent at alpha 48 of 255. After updating its own
     * controls, the fragment forwards the color to every child fragment that implements
     * IntCallback.
     */
    @Override
    public final void onResult(int accentColor) {
        this.accentColor = accentColor;
        if (binding == null) {
            return;
        }
        int secondary = ContextCompat.getColor(requireContext(), R.color.modern_text_secondary);
        binding.tabLayout.setSelectedTabIndicatorColor(accentColor);
        binding.tabLayout.setTabTextColors(secondary, accentColor);
        binding.tabLayout.setTabRippleColor(new ColorStateList(new int[][]{new int[0]},
                new int[]{ColorUtils.setAlphaComponent(accentColor, 48)}));
        ModernStyles.styleTextTab(binding.dateButton, accentColor, true);
        ModernStyles.styleTextTab(binding.btnRefreshVideos, accentColor, false);
        ColorStateList accentState = ColorStateList.valueOf(accentColor);
        binding.gridColumnsSlider.setThumbTintList(accentState);
        binding.gridColumnsSlider.setTrackActiveTintList(accentState);
        binding.gridColumnsSlider.setTickActiveTintList(accentState);
        refreshDayHeader();
        for (Fragment fragment: getChildFragmentManager().getFragments()) {
            if (fragment instanceof IntCallback) {
                ((IntCallback) fragment).onResult(accentColor);
            }
        }
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ModernFragmentVideoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new CalendarPopup(requireContext());

        binding.pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return pageCount;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                int pageIndex = position + pageOffset;
                // Only page index 0 gets filters=true. With an offset of 2 the first page has
                // index 2, so no page gets the full layout.
                boolean fullLayout = pageIndex == defaultPage;
                ModernVideoPageFragment fragment = new ModernVideoPageFragment();
                Bundle args = new Bundle();
                args.putBoolean("filters", fullLayout);
                // page_index is what findCurrentPage later matches against.
                args.putInt("page_index", pageIndex);
                fragment.setArguments(args);
                return fragment;
            }

            // Item ids equal page indexes, and containsItem accepts pageOffset..3. With an offset
            // of 2, positions 0 and 1 map to ids 2 and 3, letting FragmentStateAdapter keep and
            // restore pages by stable id.
            @Override
            public long getItemId(int position) {
                return pageOffset + position;
            }

            @Override
            public boolean containsItem(long itemId) {
                return itemId < 4 && itemId >= pageOffset;
            }
        });

        tabMediator = new TabLayoutMediator(binding.tabLayout, binding.pager,
                new TaskDispatcher(this, 22));
        tabMediator.attach();

        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Changing page dismisses the popup and redraws the header from the new position's
                // group.
                currentPosition = position;
                if (loadingDialog != null) {
                    loadingDialog.popupWindow.dismiss();
                }
                refreshDayHeader();
            }
        };
        binding.pager.registerOnPageChangeCallback(pageCallback);
        currentPosition = binding.pager.getCurrentItem();
        // The saved column count is clamped to 3..6 and defaults to 3. A stored 8 shows as 6, and
        // a stored 1 as 3.
        int savedColumns = Math.max(
                3,
                Math.min(
                        PreferenceManager.getDefaultSharedPreferences(
                                        requireContext().getApplicationContext())
                                .getInt("modern_video_grid_columns", 3),
                        6));
        gridColumns = savedColumns;
        binding.gridColumnsSlider.setValue(savedColumns);
        binding.gridColumnsSlider.addOnChangeListener(new SeekChangeListener(this));
        // persist is false so that restoring the saved value does not write it back.
        setGridColumns(gridColumns, false);
        binding.dateButton.setOnClickListener(new FilterClickListener(this, 0));
        binding.btnRefreshVideos.setOnClickListener(new FilterClickListener(this, 1));

        // These category codes are the same values that refreshDayHeader compares with modifiedAt
        // to tint the selected chip.
        bindFilterButton(binding.btnFilterAll, 0);
        bindFilterButton(binding.btnFilterEmergency, 5);
        bindFilterButton(binding.btnFilterPerson, 1);
        bindFilterButton(binding.btnFilterCar, 2);
        bindFilterButton(binding.btnFilterShake, 3);
        bindFilterButton(binding.btnFilterVibration, 4);

        // Applies the current accent color once all views exist, which also styles the chips just
        // bound.
        onResult(ModernStyles.getAccentColor(requireContext()));
        refreshDayHeader();
    }

    /**
     * Clamps to 3..6 and stores the result in gridColumns. It updates the label, writes the
     * preference only when persist is true, then sets the span count on every page fragment that
     * has a binding and a GridLayoutManager. Pages without a view are skipped, and the span is
     * changed only when it differs.
     */
    public final void setGridColumns(int columns, boolean persist) {
        int clamped = this.gridColumns = Math.max(3, Math.min(columns, 6));
        binding.gridColumnsLabel.setText(getString(R.string.modern_video_grid_columns_format, clamped));
        if (persist) {
            PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext()).edit()
                    .putInt("modern_video_grid_columns", clamped).apply();
        }
        for (Fragment fragment: getChildFragmentManager().getFragments()) {
            if (fragment instanceof ModernVideoPageFragment) {
                ModernFragmentVideoPageBinding pageBinding = ((ModernVideoPageFragment) fragment).binding;
                if (pageBinding == null) {
                    continue;
                }
                RecyclerView.LayoutManager layoutManager = pageBinding.recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    if (gridLayoutManager.getSpanCount() != clamped) {
                        gridLayoutManager.setSpanCount(clamped);
                    }
                }
            }
        }
    }

    /**
     * Hiding dismisses the popup. Each page's refreshOnResume is set to visibility, and loading is
     * enabled only when the host is visible and that page is at least RESUMED.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && loadingDialog != null) {
            loadingDialog.popupWindow.dismiss();
        }

        for (Fragment fragment: getChildFragmentManager().getFragments()) {
            if (fragment instanceof ModernVideoPageFragment) {
                ModernVideoPageFragment pageFragment = (ModernVideoPageFragment) fragment;
                pageFragment.refreshOnResume = !hidden;
                if (pageFragment.adapter != null) {
                    pageFragment.adapter.setLoadingEnabled(!hidden && pageFragment.getLifecycle()
                            .getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
                }
            }
        }
    }

    /**
     * Teardown runs in order. The callback is unregistered while the binding is still non-null,
     * the mediator is detached before the adapter is cleared, and the binding is nulled last, so
     * later callbacks see null and return early.
     */
    @Override
    public final void onDestroyView() {
        if (loadingDialog != null) {
            loadingDialog.popupWindow.dismiss();
            loadingDialog = null;
        }
        if (binding != null && pageCallback != null) {
            binding.pager.unregisterOnPageChangeCallback(pageCallback);
            pageCallback = null;
        }
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
        if (binding != null) {
            binding.pager.setAdapter(null);
            binding = null;
        }
        super.onDestroyView();
    }

    /**
     * Matches page index against currentPosition + pageOffset. Returns null when that page
     * fragment has not been created yet.
     */
    public final ModernVideoPageFragment findCurrentPage() {
        for (Fragment fragment: getChildFragmentManager().getFragments()) {
            if (fragment instanceof ModernVideoPageFragment) {
                ModernVideoPageFragment pageFragment = (ModernVideoPageFragment) fragment;
                if (pageFragment.pageIndex == currentPosition + pageOffset) {
                    return pageFragment;
                }
            }
        }
        return null;
    }

    public final void refreshDayHeader() {
        if (binding == null) {
            return;
        }
        VideoDayGroup group = dayGroups[currentPosition];
        String dateKey = group.keys;
        int total = group.latest;
        // An 8-character key shows characters 4–5 and 6–7 joined by a dash, so "12345678" shows
        // "56-78". A null key or any other length shows "--".
        String day = dateKey != null && dateKey.length() == 8 ? dateKey.substring(4, 6) + "-"
                + dateKey.substring(6, 8) : "--";
        String label = getString(R.string.modern_video_date_count_format, day, total);
        binding.dateButton.setText(label);
        boolean hasData = !group.data.isEmpty();
        binding.dateButton.setEnabled(hasData);
        binding.dateButton.setAlpha(hasData ? 1.0f : 0.55f);
        // Event filters appear only on page index 0, and only while that group's sortOrder is
        // false.
        binding.eventFilters.setVisibility((currentPosition + pageOffset == 0 && !group.sortOrder) ? View.VISIBLE : View.GONE);
        binding.btnRefreshVideos.setEnabled(!group.sortOrder);
        binding.btnRefreshVideos.setAlpha(group.sortOrder ? 0.55f : 1.0f);
        applyFilterTint(binding.btnFilterAll, group.modifiedAt == 0);
        applyFilterTint(binding.btnFilterEmergency, group.modifiedAt == 5);
        applyFilterTint(binding.btnFilterPerson, group.modifiedAt == 1);
        applyFilterTint(binding.btnFilterCar, group.modifiedAt == 2);
        applyFilterTint(binding.btnFilterShake, group.modifiedAt == 3);
        applyFilterTint(binding.btnFilterVibration, group.modifiedAt == 4);
    }

    public final void bindFilterButton(MaterialButton button, int category) {
        button.setOnClickListener(new androidx.navigation.c_2(category, 2, this));
    }

    public final void applyFilterTint(MaterialButton button, boolean selected) {
        // Selected chips are styled with the stored accent color, so these calls depend on
        // onResult having set it.
        ModernStyles.styleChip(button, accentColor, selected);
    }

}
