package com.elreto.diplus.activity;

import android.view.View;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentModernRecordListBinding;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.usage.RecordListFragment;

import screen.ParkedScreenController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Shared runnable for fisheye selector error reporting, system setting toggles,
 * record list page results and parked screen overlay checks. The
 * {@code target}/{@code argument}/{@code code}/{@code flag} slots hold the
 * captured values for the selected {@code mode}.
 */
public final class TaskDispatchRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object argument;
    public final int code;
    public final boolean flag;

    public TaskDispatchRunnable(Object target, int code, Object argument, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.code = code;
        this.argument = argument;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 passes the captured flag straight through as the onError third argument.
                FisheyeViewSelectorActivity activity = (FisheyeViewSelectorActivity) target;
                Throwable failure = (Throwable) argument;
                int[] cameraIds = FisheyeViewSelectorActivity.cameraIds;
                activity.onError(code, failure, flag);
                return;
            case 1:
                ModernSystemSettingsDialogFragment fragment = (ModernSystemSettingsDialogFragment) target;
                Consumer poller = (Consumer) argument;
                ModernSystemSettingsDialogFragment.StatusPoller pinnedPoller = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                fragment.getClass();
                poller.accept(this.flag);
                // Toggling ADB mode does not notify the activity of a setting change; every other
                // setting does.
                if (code != R.string.allow_adb_mode) {
                    fragment.activity.applyPendingSettings();
                }
                fragment.rebuildContent();
                return;
            case 2:
                RecordListFragment recordFragment = (RecordListFragment) target;
                List items = (List) argument;
                FragmentModernRecordListBinding activityBinding = recordFragment.binding;
                // Results from an older request generation, or results arriving after the view
                // binding is gone, are dropped.
                if (activityBinding == null || code != recordFragment.requestGeneration) return;
                recordFragment.loading = false;
                recordFragment.pendingTask = null;
                activityBinding.refreshLayout.setRefreshing(false);
                recordFragment.binding.progress.setVisibility(View.GONE);
                recordFragment.binding.pageProgress.setVisibility(View.GONE);
                ArrayList list = recordFragment.items;
                // A null list means the load failed. A refresh failure shows Retry only when
                // nothing is listed; a load-more failure shows the inline error instead.
                if (items == null) {
                    if (flag) {
                        recordFragment.loadFailed = true;
                        if (list.isEmpty()) recordFragment.showRetryButton();
                        return;
                    }
                    recordFragment.binding.pageRetry.setVisibility(View.VISIBLE);
                    return;
                }
                recordFragment.binding.pageRetry.setVisibility(View.GONE);
                // flag marks a refresh, which replaces the whole list and resets the cursor;
                // otherwise new items are appended and only the inserted range is notified.
                if (flag) {
                    list.clear();
                    list.addAll(items);
                    recordFragment.needsRefresh = true;
                    recordFragment.loadFailed = false;
                    recordFragment.nextCursor = Long.MAX_VALUE;
                    recordFragment.adapter.notifyDataSetChanged();
                    recordFragment.onItemsChanged(list);
                } else if (!items.isEmpty()) {
                    int start = list.size();
                    list.addAll(items);
                    recordFragment.adapter.notifyItemRangeInserted(start, items.size());
                }
                if (!items.isEmpty()) {
                    // The next page starts from the time of the last item received.
                    recordFragment.nextCursor = recordFragment.getItemTimeMs(items.get(items.size() - 1));
                }
                // A page shorter than 30 items is taken to mean there are no more pages.
                recordFragment.endReached = items.size() < 30;
                recordFragment.showPlaceholder();
                return;
            default:
                ParkedScreenController controller = (ParkedScreenController) target;
                ParkedScreenController.Request request = (ParkedScreenController.Request) argument;
                AtomicLong sequence = ParkedScreenController.idSequence;
                // The overlay check runs with code incremented by one.
                controller.checkOverlay(request, code + 1, flag);
                return;
        }
    }

    public TaskDispatchRunnable(int code, ParkedScreenController.Request argument, ParkedScreenController target, boolean flag) {
        this.mode = 3;
        this.target = target;
        this.argument = argument;
        this.code = code;
        this.flag = flag;
    }

    public TaskDispatchRunnable(ModernSystemSettingsDialogFragment target, Consumer argument, boolean flag, int code) {
        this.mode = 1;
        this.target = target;
        this.argument = argument;
        this.flag = flag;
        this.code = code;
    }
}
