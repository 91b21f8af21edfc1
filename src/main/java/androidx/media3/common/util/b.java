package androidx.media3.common.util;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elreto.diplus.R;

import com.elreto.diplus.activity.FisheyeDewarpCalibrationActivity;
import com.elreto.diplus.activity.FisheyeViewSelectorActivity;
import com.elreto.diplus.ui.common.StorageQuotaPreference;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.RecordingSettingsRunnable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.theme.ModernStyles;
import app.util.AppUtils;
import app.util.DialogClickListener;

import java.util.ArrayList;

/**
 * App code (not part of media3): a posted UI step, the kind picking the step and the types of its
 * arguments. 2: the fisheye automation screen keeps one rule's on/off result as an edit (a: activity,
 * b: rule index, c: Boolean); 4: the view selector's camera switch builds the new camera's view and
 * moves the stream to it, on its executor (a: activity, b: render request, c: request id); 16: a
 * theme file browser lists a directory off the main thread (a: browser, b: directory, c: request
 * id). 3: the dewarp calibration screen's status line (a: activity, b: text, c: colour
 * resource); 5: the same on the view selector screen; 7: a storage quota scan's items become the
 * preference's summary unless a newer load replaced it (a: preference, b: its request, c: items); 10: the recording
 * dialog runs an OEM recorder shell command, then posts its toast (a: dialog, b: command, c: toast string
 * resource); 12: the system dialog's debug mode chooser (a: dialog, b: mode entries, c: selected index); 11: the recording
 * dialog's CPU row shows a sample (a: dialog, b: the row, c: percent, -1 for none); 13: a record list's first page
 * is loaded and handed to the UI (a: fragment, b: generation, c: app context); 14: a video page's
 * day list is loaded and its day picked and loaded (a: page, b: root view, c: generation); 17: the
 * classic video tab's date folders pick the calendar's day and load it (a: fragment, b: request
 * id, c: date listener); 18: that tab's videos go to its list (a: fragment, b: request id, c:
 * videos). The other kinds belong to the steps their
 * posting classes describe and are not steps of this class.
 */
public final class b implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public b(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                FisheyeDewarpCalibrationActivity activity = (FisheyeDewarpCalibrationActivity) a;
                if (activity.destroyed || activity.binding == null) {
                    return;
                }
                activity.binding.status.setText((String) b);
                activity.binding.status.setTextColor(ContextCompat.getColor(activity, (Integer) c));
                return;
            }
            case 5: {
                FisheyeViewSelectorActivity activity = (FisheyeViewSelectorActivity) a;
                if (activity.destroyed || activity.binding == null) {
                    return;
                }
                activity.binding.status.setText((String) b);
                activity.binding.status.setTextColor(ContextCompat.getColor(activity, (Integer) c));
                return;
            }
            case 7: {
                StorageQuotaPreference preference = (StorageQuotaPreference) a;
                if (!preference.isStaleRequest((Integer) b)) {
                    preference.showQuota((ArrayList<StorageQuotaPreference.QuotaItem>) c);
                }
                return;
            }
            case 11: {
                // The CPU sample reached the recording dialog: its status row shows the share, or
                // that none could be read (-1), while the dialog's view is still there.
                ModernRecordingSettingsDialogFragment fragment = (ModernRecordingSettingsDialogFragment) a;
                TextView row = (TextView) b;
                int percent = (Integer) c;
                if (fragment.binding == null) {
                    return;
                }
                row.setText(percent < 0 ? fragment.getString(R.string.cpu_monitor_unavailable) : percent + "%");
                row.setTextColor(ContextCompat.getColor(fragment.requireContext(), percent < 0 ? R.color.modern_warning : R.color.modern_success));
                return;
            }
            case 10: {
                // The recording dialog's OEM recorder command runs over the ADB shell (off the UI
                // thread), then its toast and a refresh are posted back to the UI thread.
                ModernRecordingSettingsDialogFragment fragment = (ModernRecordingSettingsDialogFragment) a;
                AppUtils.appCache.runShell((String) b);
                NaviActivity activity = fragment.activity;
                if (activity != null) {
                    activity.runOnUiThread(new RecordingSettingsRunnable(fragment, (Integer) c, 0));
                }
                return;
            }
            case 12: {
                // The system dialog's debug mode card: picks a mode from the entries; the choice
                // is saved (after a confirm for mode 2) by the dialog's click listener.
                ModernSystemSettingsDialogFragment fragment = (ModernSystemSettingsDialogFragment) a;
                new MaterialAlertDialogBuilder(fragment.requireContext(),
                        ModernStyles.themeOverlayRes(fragment.requireContext()))
                        .setTitle(R.string.modern_system_debug_mode)
                        .setSingleChoiceItems((String[]) b, (Integer) c, new DialogClickListener(fragment, 3))
                        .setNegativeButton(R.string.modern_system_cancel, null)
                        .show();
                return;
            }
            case 13: {
                // A record list's first page, loaded on its executor and handed to the UI as a
                // refresh under the same generation (a: fragment, b: generation, c: app context).
                com.elreto.diplus.ui.modern.usage.RecordListFragment<?> fragment =
                        (com.elreto.diplus.ui.modern.usage.RecordListFragment<?>) a;
                java.util.List<?> items = null;
                try {
                    items = fragment.loadItems((android.content.Context) c);
                    if (items == null) {
                        items = java.util.Collections.emptyList();
                    }
                } catch (Throwable error) {
                    // items stays null, which the UI step shows as a failed load.
                    android.util.Log.e("diplus", "Failed to load modern vehicle history", error);
                }
                fragment.uiHandler.post(new com.elreto.diplus.activity.TaskDispatchRunnable(
                        fragment, (Integer) b, items, true, 2));
                return;
            }
            case 14: {
                // A video page's day list, loaded on its executor; on the UI thread it picks the
                // saved day unless another was picked since (else the current one, else the
                // newest) and loads that day, unless a newer load replaced it (a: page, b: its
                // root view, c: thumbnail generation).
                com.elreto.diplus.ui.modern.video.ModernVideoPageFragment page =
                        (com.elreto.diplus.ui.modern.video.ModernVideoPageFragment) a;
                int generation = (Integer) c;
                com.elreto.diplus.logic.client.VideoRepository repository = page.apiClient;
                ArrayList<String> days = repository == null ? new ArrayList<>()
                        : repository.listVideoDirs(page.pageIndex);
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                ((android.view.View) b).post(() -> {
                    if (generation != page.thumbGeneration.get() || page.binding == null
                            || page.adapter == null) {
                        return;
                    }
                    page.thumbnailTask = null;
                    page.days.clear();
                    page.days.addAll(days);
                    String day = null;
                    // The saved day holds only while no other day has been picked since.
                    if (page.savedDay != null && days.contains(page.savedDay)
                            && (page.selectedDay == null || page.savedDay.equals(page.selectedDay))) {
                        day = page.savedDay;
                    } else if (page.selectedDay != null && days.contains(page.selectedDay)) {
                        day = page.selectedDay;
                    } else if (!days.isEmpty()) {
                        day = days.get(0);
                    }
                    page.savedDay = null;
                    page.selectedDay = day;
                    if (day == null) {
                        // No day has videos: the grid is emptied and the spinner stops.
                        page.loadedDay = null;
                        page.selectedVideos.clear();
                        page.itemCount = 0;
                        page.adapter.updateList(java.util.Collections.emptyList());
                        page.binding.loadingIndicator.setVisibility(android.view.View.GONE);
                        page.updateParentState();
                        return;
                    }
                    page.updateParentState();
                    page.loadDay();
                });
                return;
            }
            case 17: {
                // The classic video tab's date folders, listed on the background thread; on the
                // UI thread the newest one (else the calendar's date) becomes the selected day and
                // its videos are loaded, unless a newer request replaced this one (a: fragment,
                // b: its request id, c: the calendar's date listener).
                com.elreto.diplus.ui.video.PlayerFragment fragment =
                        (com.elreto.diplus.ui.video.PlayerFragment) a;
                int requestId = (Integer) b;
                com.elreto.diplus.ui.video.PlayerFragment.DateChangeListener listener =
                        (com.elreto.diplus.ui.video.PlayerFragment.DateChangeListener) c;
                com.elreto.diplus.logic.client.VideoRepository repository = fragment.videoLogic;
                ArrayList<String> dirs = repository == null ? new ArrayList<>()
                        : repository.listVideoDirs(fragment.position);
                fragment.activity.runOnUiThread(() -> {
                    if (fragment.binding == null || requestId != fragment.requestId) {
                        return;
                    }
                    android.widget.CalendarView calendar = fragment.binding.calendar;
                    java.util.Calendar date = java.util.Calendar.getInstance();
                    date.setTimeInMillis(calendar.getDate());
                    // The folders are named yyyyMMdd and listed newest first.
                    // An unexpected folder name keeps the calendar's date.
                    Long newest = dirs.isEmpty() ? null : (Long) com.elreto.diplus.safe.SafeRunner.callOrDefault(
                            new video.listeners.TimestampParser(dirs, 1), null);
                    if (newest != null) {
                        date.setTimeInMillis(newest);
                        calendar.setDate(newest);
                    }
                    listener.onSelectedDayChange(calendar, date.get(java.util.Calendar.YEAR),
                            date.get(java.util.Calendar.MONTH), date.get(java.util.Calendar.DAY_OF_MONTH));
                });
                return;
            }
            case 18: {
                // The classic video tab's videos for the picked day and filter go to its list,
                // unless a newer request replaced them (a: fragment, b: its request id, c: videos).
                com.elreto.diplus.ui.video.PlayerFragment fragment =
                        (com.elreto.diplus.ui.video.PlayerFragment) a;
                if (fragment.binding == null || fragment.adapter == null
                        || (Integer) b != fragment.requestId) {
                    return;
                }
                fragment.adapter.setVideos(
                        (ArrayList<app.http.server.CacheFileIndex.MediaItem2>) c);
                return;
            }
            case 2: {
                // The fisheye automation screen's on/off result for one rule: kept in the
                // configuration as an unsaved edit, as the screen's own enabled switch does.
                com.elreto.diplus.activity.FisheyeAutomationActivity activity =
                        (com.elreto.diplus.activity.FisheyeAutomationActivity) a;
                int index = (Integer) b;
                if (activity.isDestroyed() || activity.isFinishing() || activity.config == null
                        || index < 0 || index >= activity.config.items.length) {
                    return;
                }
                activity.config.items[index].enabled = (Boolean) c;
                if (index == activity.cameraIndex) {
                    activity.showSelected();
                }
                activity.saveConfig();
                return;
            }
            case 4: {
                // The view selector's camera switch, on its executor: the new camera's mesh is
                // built and shown, then the stream moves from the old camera to the new one. A
                // newer request makes this one stale; a failed build only shows its error.
                FisheyeViewSelectorActivity activity = (FisheyeViewSelectorActivity) a;
                FisheyeViewSelectorActivity.RenderRequest request = (FisheyeViewSelectorActivity.RenderRequest) b;
                int id = (Integer) c;
                if (activity.destroyed || id != activity.requestId) {
                    return;
                }
                FisheyeViewSelectorActivity.DewarpResult result;
                try {
                    result = activity.buildDewarp(request);
                } catch (Throwable error) {
                    activity.runOnUiThread(new com.elreto.diplus.activity.UiTaskRunnable(activity, request, error, 3));
                    return;
                }
                activity.runOnUiThread(() -> activity.onDewarpReady(request, result));
                activity.releaseCamera();
                activity.startCamera(id, request.cameraIndex);
                return;
            }
            case 16: {
                // A theme file browser's directory listing, on its worker thread: the directories
                // and the files its filter accepts, directories first, then by name (ItemMapper's
                // file keys); the list is filled on the main thread (DispatchTask kind 7), which
                // drops an older request's listing. A directory that cannot be read gives a null
                // listing.
                app.theme.editor.ThemeFileBrowser browser = (app.theme.editor.ThemeFileBrowser) a;
                java.io.File directory = (java.io.File) b;
                java.io.File[] files = directory.listFiles(new app.theme.editor.ImportFileFilter(browser));
                if (files != null) {
                    java.util.Arrays.sort(files, java.util.Comparator.comparing(new com.elreto.diplus.service.ItemMapper(2))
                            .thenComparing(new com.elreto.diplus.service.ItemMapper(3)));
                }
                browser.mainHandler.post(new com.elreto.diplus.activity.DispatchTask(browser, files, directory, (Integer) c, 7));
                return;
            }
            default:
                throw new IllegalStateException("UI step " + kind + " is not one of this class");
        }
    }
}
