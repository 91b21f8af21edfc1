/*
 * Shows one page of a video grid for a selected day, with multi-select and delete controls. Day,
 * video-page and thumbnail loads run as tasks on one single-thread executor, so they run one after
 * another in submission order. Each kind of load bumps its own generation counter before
 * submitting, and the counter value goes into the task so its result can be discarded if a newer
 * load has started. loadVideos only proceeds once loadedDay matches selectedDay, and loadDay
 * resets loadedDay to null. After state changes, the page copies its days, selection and counts
 * into the parent fragment's group for this page index.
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
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.DispatchTask;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.databinding.ModernFragmentVideoPageBinding;
import com.elreto.diplus.logic.client.VideoRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import app.audio.CallbackDispatcher;
import app.dvr.config.DeviceSettings;
import app.http.server.CacheFileIndex;
import app.theme.IntCallback;
import app.theme.ModernStyles;
import app.util.NamedThreadFactory;
import app.video.popup.ClickListener;
import app.video.popup.ThumbnailCache;
import app.video.popup.VideoLoadTask;

public final class ModernVideoPageFragment extends Fragment implements IntCallback {
    /**
     * Filter used when the page allows no filters, and when no saved filter exists.
     */
    public static final int DEFAULT_FILTER = 0;

    // Incremented on every new load so that tasks can tell whether they are still current.
    public final AtomicInteger listGeneration = new AtomicInteger();
    /**
     * Bumped by both loadDay and loadVideos, so a page task from before a day change is treated as
     * stale.
     */
    public final AtomicInteger pageGeneration = new AtomicInteger();
    public final AtomicInteger thumbGeneration = new AtomicInteger();
    /**
     * Day list this page knows about; updateParentState copies it into the parent's group.
     */
    public final ArrayList<String> days = new ArrayList<>();
    /**
     * Cleared on every loadDay, and handed to each VideoLoadTask as a copy.
     */
    public final ArrayList<CacheFileIndex.MediaItem2> selectedVideos =
            new ArrayList<>();

    public boolean hasFilters;
    public boolean selectionMode;
    /**
     * When false, onResume does not re-enable the adapter's loading.
     */
    public boolean refreshOnResume = true;
    public int pageIndex;
    public int filter = DEFAULT_FILTER;
    public int itemCount;
    public String selectedDay;
    /**
     * Restored from the "day" key that onSaveInstanceState writes from selectedDay.
     */
    public String savedDay;
    /**
     * Null until the selected day's load has finished; loadVideos requires it to equal
     * selectedDay.
     */
    public String loadedDay;

    public NaviActivity activity;
    public VideoRepository apiClient;
    public ThumbnailCache thumbnailCache;
    public ExecutorService executor;
    public VideoAdapter adapter;
    public ModernFragmentVideoPageBinding binding;
    public Future<?> loadDayTask;
    public Future<?> pageTask;
    public Future<?> thumbnailTask;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            hasFilters = arguments.getBoolean("filters");
            pageIndex = arguments.getInt("page_index");
        }
        // Saved state is read after the arguments, but a page without filters still forces the
        // filter back: a restored filter of 2 with hasFilters false ends up as 0.
        if (savedInstanceState != null) {
            savedDay = savedInstanceState.getString("day");
            filter = savedInstanceState.getInt("filter", DEFAULT_FILTER);
        }
        if (!hasFilters) {
            filter = DEFAULT_FILTER;
        }
    }

    @Override
    public final void onResult(int accentColor) {
        // Can be called when no view exists; returns without styling anything.
        if (binding == null) {
            return;
        }
        ModernStyles.styleTextTab(binding.btnSelectAllVideos, accentColor, true);
        ModernStyles.styleTextTab(binding.btnCancelVideoSelection, accentColor, false);
        binding.loadingIndicator.setIndicatorColor(accentColor);
        int danger = ContextCompat.getColor(requireContext(), R.color.modern_danger);
        binding.btnDeleteSelectedVideos.setBackgroundTintList(ColorStateList.valueOf(danger));
        binding.btnDeleteSelectedVideos.setStrokeColor(ColorStateList.valueOf(danger));
        binding.btnDeleteSelectedVideos.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.btnDeleteSelectedVideos.setRippleColor(ColorStateList.valueOf(ModernStyles.withAlpha(
                ContextCompat.getColor(requireContext(), R.color.white), 0x30)));
        // Rebinds every row only when the colour actually changed, so repeated calls with the same
        // accent cost nothing.
        if (adapter != null && adapter.accentColor != accentColor) {
            adapter.accentColor = accentColor;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modern_fragment_video_page, container,
                false);
        binding = ModernFragmentVideoPageBinding.bind(view);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host is not a NaviActivity.
        activity = (NaviActivity) requireActivity();
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(this, 2));
        apiClient = new VideoRepository(activity, activity.state);
        thumbnailCache = new ThumbnailCache(apiClient);

        adapter = new VideoAdapter(activity, thumbnailCache, apiClient, new VideoAdapter.SelectionListener() {
            @Override public void onSelectionModeChanged(int selectedCount, boolean active) {
                // Stored before the binding check so the flag stays correct even without a view;
                // the parent is only updated when a view exists.
                selectionMode = active;

                if (binding == null) return;

                binding.videoSelectionBar.setVisibility(active ? View.VISIBLE : View.GONE);
                binding.recyclerView.setPaddingRelative(
                        dp(5), dp(4), dp(5), dp(active ? 60 : 4));
                binding.txtSelectedCount.setText(activity.getString(
                        R.string.video_selected_count, selectedCount));

                updateParentState();
            }

            @Override public void onVideoCountChanged(int count) {
                itemCount = count;
                updateParentState();
            }

            @Override public void onPathsRemoved(@NonNull Set<String> paths) {
                selectedVideos.removeIf(new androidx.window.embedding.EmbeddingPredicate(paths, 2));

                // If removal emptied the selection and the day in view is the loaded one, that day
                // is dropped and the first remaining day is loaded. If no days remain, the code
                // falls through and only recounts the adapter's items.
                if (selectedVideos.isEmpty() && selectedDay != null &&
                        selectedDay.equals(loadedDay)) {

                    days.remove(selectedDay);
                    loadedDay = null;

                    if (!days.isEmpty()) {
                        selectedDay = days.get(0);
                        itemCount = 0;

                        updateParentState();
                        loadDay();
                        return;
                    }
                }

                itemCount = adapter != null ? adapter.getItemCount() : 0;
                updateParentState();
            }
        });

        // Column count comes from the preferences and is kept between 3 and 6.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity,
                Math.max(3, Math.min(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getInt("modern_video_grid_columns", 3), 6)));
        // No rows are bound ahead of scrolling.
        layoutManager.setItemPrefetchEnabled(false);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setAdapter(adapter);
        // The three buttons share one listener class, told apart by its last argument.
        binding.btnSelectAllVideos.setOnClickListener(new ClickListener(this, 0));
        binding.btnDeleteSelectedVideos.setOnClickListener(new ClickListener(this, 1));
        binding.btnCancelVideoSelection.setOnClickListener(new ClickListener(this, 2));
        // Publishes the initial state to the parent before any load starts, then starts thumbnails
        // and applies the current accent colour.
        updateParentState();
        loadThumbnails();
        activity.refreshState(new CallbackDispatcher(this, 24));
        onResult(ModernStyles.accentColor(activity));
    }

    @Override
    public final void onPause() {
        if (adapter != null) {
            // Stops the adapter's loading while the page is not visible; onResume turns it back
            // on.
            adapter.setLoadingEnabled(false);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adapter != null && refreshOnResume) {
            adapter.setLoadingEnabled(true);
        }
    }

    @Override
    public final void onDestroyView() {
        // Generations are bumped before cancelling, so a task already past an interrupt point
        // still sees itself as stale when it checks its token.
        thumbGeneration.incrementAndGet();
        listGeneration.incrementAndGet();
        pageGeneration.incrementAndGet();
        cancelTask(thumbnailTask);
        cancelTask(loadDayTask);
        cancelTask(pageTask);
        thumbnailTask = null;
        loadDayTask = null;
        pageTask = null;
        if (executor != null) {
            // shutdownNow interrupts the running task and drops queued ones; the null lets later
            // loads return at their guard.
            executor.shutdownNow();
            executor = null;
        }
        if (adapter != null) {
            // Stop the adapter's thumbnail loads and drop its queued ones before dropping it, so no
            // loader work starts against a detached list.
            adapter.setLoadingEnabled(false);
            adapter = null;
        }
        if (thumbnailCache != null) {
            // Closed only after the adapter has stopped loading, so no row still uses the cache.
            thumbnailCache.close();
            thumbnailCache = null;
        }
        if (binding != null) {
            // Detaches the adapter so the RecyclerView keeps no reference to the dropped one.
            binding.recyclerView.setAdapter(null);
            binding = null;
        }
        activity = null;
        apiClient = null;
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // May write null when no day was ever selected.
        outState.putString("day", selectedDay);
        outState.putInt("filter", filter);
    }

    public final void loadThumbnails() {
        // Does nothing once the view is destroyed, because onDestroyView nulls both fields.
        if (executor == null || binding == null) return;

        // Cancels the previous thumbnail task and takes a new generation, so only the newest
        // task's result counts.
        cancelTask(thumbnailTask);
        int generation = thumbGeneration.incrementAndGet();

        binding.loadingIndicator.setVisibility(View.VISIBLE);

        thumbnailTask = executor.submit(new androidx.media3.common.util.b(this, binding.getRoot(),
                generation, 14));
    }

    public final void loadDay() {
        // Without a selected day there is nothing to load.
        if (executor == null || selectedDay == null || binding == null) return;

        // A day change also invalidates any page load, so both tasks are cancelled and both the
        // list and page generations are bumped.
        cancelTask(loadDayTask);
        cancelTask(pageTask);

        int listToken = listGeneration.incrementAndGet();

        pageGeneration.incrementAndGet();

        selectedVideos.clear();

        loadedDay = null;

        binding.loadingIndicator.setVisibility(View.VISIBLE);

        // Empties the grid right away so the old day's videos are not shown while the new day
        // loads.
        adapter.updateList(Collections.emptyList());

        loadDayTask = executor.submit(new DispatchTask(this,
                selectedDay, binding.getRoot(), listToken, 5));
    }

    public final void loadVideos() {
        // Runs only for a day whose load has finished, that is, when selectedDay equals loadedDay.
        if (executor == null || binding == null || selectedDay == null ||
                !selectedDay.equals(loadedDay)) {
            return;
        }

        cancelTask(pageTask);
        int generation = pageGeneration.incrementAndGet();

        DeviceSettings settings = activity.state;

        // The task gets its own copy of the selection, so later changes to selectedVideos on the
        // UI thread do not affect it.
        VideoLoadTask task = new VideoLoadTask(this, new ArrayList<>(selectedVideos),
                filter, settings.alarmGyro, settings.alarmGSensor, binding.getRoot(), generation);

        pageTask = executor.submit(task);
    }

    public final void updateParentState() {
        Fragment parent = getParentFragment();
        if (!(parent instanceof ModernVideoFragment fragment)) return;

        // Maps this page to the parent's visible window: with pageIndex 5 and pageOffset 3 the
        // index is 2, which is used only if it is below pageCount.
        int index = pageIndex - fragment.pageOffset;

        if (index < 0 || index >= fragment.pageCount) return;

        ModernVideoFragment.VideoDayGroup group = fragment.dayGroups[index];

        // Rewrites the group's day list only when it differs, avoiding a needless clear and
        // refill.
        if (!group.data.equals(days)) {
            group.data.clear();
            group.data.addAll(days);
        }

        group.keys = selectedDay;
        group.modifiedAt = filter;
        group.latest = itemCount;
        group.sortOrder = selectionMode;

        // The parent redraws its day header only when this page is the one on screen.
        if (fragment.binding != null && fragment.currentPosition == index) {
            fragment.refreshDayHeader();
        }
    }

    public static void cancelTask(Future<?> task) {
        // Passing true interrupts a task that is already running; a null future is ignored.
        if (task != null) task.cancel(true);
    }

    /**
     * Converts dp to pixels with rounding: at density 2.625, 4 dp gives 10.5, which rounds to 11
     * px.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density);
    }

}
