/*
 * Base fragment for a paged record list shown in a RecyclerView; subclasses supply the adapter,
 * the loading and the per-item timestamps. Loads run as tasks on a single-thread executor, and
 * each task is handed a generation number. reload starts a new generation, loadNextPage reuses the
 * current one and passes nextCursor, and cancelPendingLoad bumps the generation. Paging starts
 * when the last visible row is within five of the end. The items, scroll state and flags outlive
 * the view, while binding, adapter, layout manager and executor are created in onCreateView and
 * cleared in onDestroyView.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.externalaudio.TaskDispatcher;
import app.theme.IntCallback;
import app.theme.ModernStyles;

import com.elreto.diplus.R;
import com.elreto.diplus.cmd.DeferredTask;
import com.elreto.diplus.databinding.FragmentModernRecordListBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 记录列表基类
 */
public abstract class RecordListFragment<T> extends Fragment implements IntCallback {
    public static final int INITIAL_PAGE = 0;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The same list instance is handed to createAdapter and onItemsChanged, and it is kept when
     * the view is recreated.
     */
    public final ArrayList<T> items = new ArrayList<>();
    public FragmentModernRecordListBinding binding;
    public LinearLayoutManager layoutManager;
    public RecyclerView.Adapter<?> adapter;
    public ExecutorService executor;
    public Future<?> pendingTask;
    public int themeColor;
    /**
     * Incremented by reload and by cancelPendingLoad. Each submitted task receives the value that
     * was current when it was submitted.
     */
    public int requestGeneration;
    /**
     * Passed to the next-page task as its beforeWallMs argument.
     */
    public long nextCursor = Long.MAX_VALUE;
    /**
     * Set while a task is in flight, which blocks further next-page requests. cancelPendingLoad
     * clears it.
     */
    public boolean loading;
    public boolean endReached;
    /**
     * When false, onResume performs a full reload. When true, onResume keeps the current items and
     * only loads another page if the list is near its end.
     */
    public boolean needsRefresh;
    public boolean loadFailed;
    /**
     * Layout manager state saved in onDestroyView and restored when the view is created again.
     */
    public Parcelable savedScrollState;

    public abstract RecyclerView.Adapter<?> createAdapter(ArrayList<T> items);
    public abstract List<T> loadItems(Context context);
    public abstract List<T> loadItemsSince(long sinceWallMs);
    public abstract long getItemTimeMs(T item);
    public abstract void onItemsChanged(ArrayList<T> items);
    public boolean isSolteTecMode() { return this instanceof ModernSolteTecFragment; }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentModernRecordListBinding.inflate(inflater, container, false);
        // A new single-thread executor per view runs loads one at a time, and it is shut down with
        // the view.
        executor = Executors.newSingleThreadExecutor();
        themeColor = ModernStyles.accentColor(requireContext());
        layoutManager = new LinearLayoutManager(requireContext());
        adapter = createAdapter(items);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);
        // Pull-to-refresh is enabled, and its listener attached, only for the
        // ModernSolteTecFragment subclass.
        boolean refreshEnabled = isSolteTecMode();
        binding.refreshLayout.setEnabled(refreshEnabled);
        if (refreshEnabled) binding.refreshLayout.setOnRefreshListener(new TaskDispatcher(this, 18));
        // Restores the scroll position saved by the previous view before any new scroll events
        // arrive.
        if (savedScrollState != null) layoutManager.onRestoreInstanceState(savedScrollState);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(@NonNull RecyclerView recycler, int dx, int dy) {
                // Only downward scrolls page, and only when the last visible position is within 5
                // of the item count. With 40 items, position 35 or later loads the next page.
                if (dy > 0 && !loading && !endReached && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 5) loadNextPage();
            }
        });
        binding.pageRetry.setOnClickListener(new RecordClickListener(this, 0));
        applyThemeColors();
        onItemsChanged(items);
        // After a failed load with nothing to show, the retry text replaces the spinner. Otherwise
        // the spinner shows unless needsRefresh is set, and the placeholder appears only when
        // needsRefresh holds and the list is empty.
        if (loadFailed && items.isEmpty()) showRetryButton();
        else { binding.progress.setVisibility(needsRefresh ? View.GONE : View.VISIBLE); showPlaceholder(); }
        return binding.getRoot();
    }

    @Override public void onResume() {
        super.onResume();
        if (!needsRefresh) {
            reload(false);
        } else if (layoutManager != null && adapter != null && !items.isEmpty() && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 5) {
            loadNextPage();
        }
    }
    
    @Override public void onPause() {
        // Cancelling on pause leaves loading false, so a later onResume can start a new load.
        cancelPendingLoad();
        super.onPause();
    }
    
    @Override public void onDestroyView() {
        // Scroll state is saved before the layout manager is released, so onCreateView can restore
        // it.
        if (layoutManager != null) savedScrollState = layoutManager.onSaveInstanceState();
        cancelPendingLoad();
        // Removes anything still queued on uiHandler so that nothing runs against the cleared
        // binding.
        uiHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            // shutdownNow interrupts a running task. The executor is set to null so reload and
            // loadNextPage return early until a new view exists.
            executor.shutdownNow();
            executor = null;
        }
        if (binding != null) binding.recyclerView.setAdapter(null);
        adapter = null;
        layoutManager = null;
        binding = null;
        super.onDestroyView();
    }

    @Override public void onResult(int color) {
        themeColor = color;
        applyThemeColors();
    }

    public void reload(boolean forceRefresh) {
        // Cancelling first ensures the generation below is newer than that of any task already
        // submitted.
        cancelPendingLoad();
        if (binding == null || executor == null) return;
        int generation = ++requestGeneration;
        loading = true;
        loadFailed = false;
        binding.refreshLayout.setRefreshing(forceRefresh);
        // The full-screen spinner is used only for an empty list loaded without a forced refresh.
        // A forced refresh shows the swipe indicator instead.
        binding.progress.setVisibility(items.isEmpty() && !forceRefresh ? View.VISIBLE : View.GONE);
        binding.pageRetry.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);

        Context appContext = requireContext().getApplicationContext();
        pendingTask = executor.submit(new androidx.media3.common.util.b(this, generation, appContext, 13));
    }

    public void loadNextPage() {
        // Paging needs a first page already present and no load in progress. An empty list is
        // handled by reload.
        if (binding == null || executor == null || loading || endReached || items.isEmpty()) return;
        // The generation is not incremented here, so a reload or cancel issued in the meantime
        // makes this page's result stale.
        int generation = requestGeneration;
        long beforeWallMs = nextCursor;
        loading = true;
        binding.pageRetry.setVisibility(View.GONE);
        binding.pageProgress.setVisibility(View.VISIBLE);
        Context appContext = requireContext().getApplicationContext();
        pendingTask = executor.submit(new DeferredTask(this, generation, appContext, beforeWallMs));
    }

    public void cancelPendingLoad() {
        // Bumping the generation marks the current task as outdated even if cancel cannot stop it
        // in time.
        requestGeneration++;
        loading = false;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (binding != null) {
            binding.refreshLayout.setRefreshing(false);
            binding.progress.setVisibility(View.GONE);
            binding.pageProgress.setVisibility(View.GONE);
        }
    }

    public void showRetryButton() {
        if (binding == null) return;
        binding.progress.setVisibility(View.GONE);
        // The empty view doubles as the retry control, and clicking it calls reload(false).
        binding.emptyView.setText(R.string.refresh);
        binding.emptyView.setTextColor(themeColor);
        binding.emptyView.setOnClickListener(new RecordClickListener(this, 1));
        binding.emptyView.setVisibility(View.VISIBLE);
    }

    public void applyThemeColors() {
        if (binding == null) return;
        binding.heroAccent.setBackgroundColor(themeColor);
        binding.heroCard.setStrokeColor(ContextCompat.getColor(requireContext(), R.color.modern_outline_soft));
        binding.heroCard.setStrokeWidth(1);
        binding.heroEyebrow.setTextColor(themeColor);
        binding.pageRetry.setTextColor(themeColor);
        binding.refreshLayout.setColorSchemeColors(themeColor);
        // The retry text is recoloured only while it is shown, so the grey placeholder colour is
        // kept otherwise.
        if (loadFailed && items.isEmpty()) binding.emptyView.setTextColor(themeColor);
    }

    public void showPlaceholder() {
        if (binding == null) return;
        binding.emptyView.setText("—");
        binding.emptyView.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_text_secondary));
        // Removes the listener that showRetryButton set, so the dash placeholder does nothing when
        // tapped.
        binding.emptyView.setOnClickListener(null);
        binding.emptyView.setClickable(false);
        binding.emptyView.setVisibility(needsRefresh && items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
