/*
 * Packs many small UI and background actions into one Runnable. The constructor stores an integer
 * selector and two untyped arguments, and run switches on the selector, casts the arguments to the
 * types that branch expects, and performs the action. Some branches chain to others by building a
 * new DispatchTask with another selector: 12 hands its map to 13 and 15 hands mount info to 17,
 * each through runOnUiThread. The arguments given at construction must match the types the
 * selector's branch casts to. Any selector outside 0 to 28 falls to the default branch, which
 * expects a PlayerFragment and its date listener.
 */
package app.handlers;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Surface;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.NaviDialogClickListener;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbConnectionMode;
import com.elreto.diplus.databinding.ModernRecordingSettingsDialogBinding;
import com.elreto.diplus.display.theme.ItemTreeBuilder;
import com.elreto.diplus.logic.client.ClientHelper;
import com.elreto.diplus.service.DispatchTask2;
import com.elreto.diplus.ui.common.ImagePreference;
import com.elreto.diplus.ui.common.ImgPreference;
import com.elreto.diplus.ui.common.PlayerGLSurfaceView;
import com.elreto.diplus.ui.common.XcxView;
import com.elreto.diplus.ui.modern.ModernShellFragment;
import com.elreto.diplus.ui.modern.setting.DialogUpdateRunnable;
import com.elreto.diplus.ui.modern.setting.ModernAdbSetupDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernCommandLibrary;
import com.elreto.diplus.ui.modern.setting.ModernKeyControlsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernSetupAssistantDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.AiModelDownloadCallback;
import com.elreto.diplus.ui.modern.usage.BalanceCellCallback;
import com.elreto.diplus.ui.modern.usage.BatteryErrorMessages;
import com.elreto.diplus.ui.modern.usage.BatteryTemperatureDialogFragment;
import com.elreto.diplus.ui.modern.usage.VoltageCellCallback;
import com.elreto.diplus.ui.setting.RtvsSettingFragment;
import com.elreto.diplus.ui.setting.SysOptimizeFragment;
import com.elreto.diplus.ui.setting.ToolsSettingFragment;
import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;
import com.elreto.diplus.ui.video.PlayerFragment;

import app.theme.ModernStyles;
import app.theme.ViewTintUtil;
import app.theme.editor.ThemeEditorConsumer;
import app.util.AppUtils;
import app.util.DialogClickListener;
import app.util.SystemUtil;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance is immutable after construction, so the same task can be posted more than once and
 * always repeats the same action with the same arguments.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 28 have their own cases, and every other value
     * reaches the default branch.
     */
    public final int $id;
    /**
     * The meaning and type of each argument depend on $id. In most branches arg1 is the receiving
     * view, fragment or listener and arg2 is the value delivered to it.
     */
    public final Object arg1, arg2;
    public DispatchTask(int id, Object arg1, Object arg2) {
        super();
        this.$id = id;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
    /**
     * Fixes the selector at 28. The consumer goes into arg2 and the builder into arg1, matching
     * how case 28 reads them, even though the parameter order is reversed.
     */
    public DispatchTask(ThemeEditorConsumer arg2, ItemTreeBuilder arg1) {
        this.$id = 28;
        this.arg2 = arg2;
        this.arg1 = arg1;
    }
    @Override
    public void run() {
        Object arg1, arg2;
        int id;
        // Copies the fields into locals so each branch reads them once.
        id = this.$id;
        arg1 = this.arg1;
        arg2 = this.arg2;
        switch (id) {
            case 0: {
                FloatingWindowBase host = (FloatingWindowBase) arg1;
                final Consumer consumer = (Consumer) arg2;
                // Stores the consumer before calling update, so update already sees the new
                // callback.
                host.callback = consumer;
                host.update();
                break;
            }
            case 1: {
                PlayerGLSurfaceView view = (PlayerGLSurfaceView) arg1;
                SurfaceTexture oldTexture, newTexture;
                newTexture = (SurfaceTexture) arg2;
                // The old texture and surface are captured before the fields are overwritten so
                // they can still be released at the end.
                oldTexture = view.surfaceTexture;
                Surface oldSurface = view.surface;
                Surface newSurface = new Surface(/*surfaceTexture=*/newTexture);
                view.surfaceTexture = newTexture;
                view.surface = newSurface;
                // Listeners learn of the new surface before the old texture and surface are
                // released, so none of them is left holding only a released surface. Both releases
                // are skipped when there was no previous texture or surface, as on the first call.
                for (SphericalGLSurfaceView.VideoSurfaceListener listener
                        : view.videoSurfaceListeners) {
                    listener.onVideoSurfaceCreated(newSurface);
                }
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                break;
            }
            case 2: {
                Bitmap bitmap;
                bitmap = (Bitmap) arg2;
                XcxView view = (XcxView) arg1;
                view.binding.imageView.setImageBitmap(bitmap);
                break;
            }
            case 3: {
                ColorStateList list = (ColorStateList) arg2;
                ListView listView = (ListView) arg1;
                // Only the children currently attached to the list are tinted. An empty list tints
                // nothing.
                for (int j = 0; j < listView.getChildCount(); j++) {
                    ViewTintUtil.tintView(/*view=*/listView.getChildAt(j), /*tint=*/list);
                }
                break;
            }
            case 4: {
                ModernShellFragment fragment = (ModernShellFragment) arg1;
                fragment.updateExpiry(((NaviActivity) arg2).expiredMessage);
                break;
            }
            case 5: {
                String content = (String) arg2;
                ModernShellFragment.NaviStateListenerImpl listener =
                        (ModernShellFragment.NaviStateListenerImpl) arg1;
                ModernShellFragment fragment = listener.outer;
                // A null binding means the fragment has no view, so the branch stops before
                // touching the expiry text or the status updater.
                if (fragment.binding == null) {
                    break;
                }
                fragment.updateExpiry(content);
                // The periodic status updater is removed from the root view's queue only when
                // isEmptyStart rejects the content. Otherwise it stays scheduled and can refresh
                // the expiry again.
                if (!fragment.isEmptyStart(content)) {
                    fragment.binding.root.removeCallbacks(fragment.statusUpdater);
                }
                break;
            }
            case 6: {
                AdbConnectionMode currentMode = (AdbConnectionMode) arg2;
                ModernAdbSetupDialogFragment fragment =
                        (ModernAdbSetupDialogFragment) arg1;
                // The dialog checks the entry at currentMode.index() in this three-entry array, so
                // the order of these labels decides which one shows as selected.
                String[] modes = new String[]{
                        fragment.getString(R.string.modern_adb_connection_mode_auto),
                        fragment.getString(R.string.modern_adb_connection_mode_5555),
                        fragment.getString(R.string.modern_adb_connection_mode_dynamic)
                };
                // The negative button has no listener, so Cancel only dismisses the dialog. A
                // choice is handled by the DialogClickListener built with the value 2.
                new MaterialAlertDialogBuilder(fragment.requireContext(), ModernStyles.themeOverlayRes(fragment.requireContext()))
                        .setTitle(R.string.modern_adb_connection_mode)
                        .setSingleChoiceItems(modes, currentMode.index(),
                                new DialogClickListener(fragment, 2))
                        .setNegativeButton(R.string.modern_system_cancel, null)
                        .show();
                break;
            }
            case 7: {
                List paths = (List) arg2;
                ModernAutomationSettingsDialogFragment fragment =
                        (ModernAutomationSettingsDialogFragment) arg1;
                // The paths are stored as one comma-separated string. For example, ["a", "b"]
                // becomes "a,b", and an empty list becomes an empty string.
                fragment.activity.state.setBootCmd(
                        String.join(",", (Iterable<? extends CharSequence>) paths));
                break;
            }
            case 8: {
                ModernAutomationSettingsDialogFragment.loadFromActivity(
                        (ModernAutomationSettingsDialogFragment) arg1,
                        (NaviActivity) arg2);
                break;
            }
            case 9: {
                String ipPattern = (String) arg2;
                ModernAutomationSettingsDialogFragment fragment =
                        (ModernAutomationSettingsDialogFragment) arg1;
                // The update runs on the fragment's executor rather than on the calling thread.
                // The value 4 is passed to DialogUpdateRunnable unchanged.
                fragment.executor.execute(
                        new DialogUpdateRunnable(fragment,
                                fragment.activity, ipPattern, 4));
                break;
            }
            case 10: {
                ModernCommandLibrary.LibraryListener listener =
                        (ModernCommandLibrary.LibraryListener) arg1;
                listener.onError();
                break;
            }
            case 11: {
                ModernCommandLibrary.CommandConfig config =
                        (ModernCommandLibrary.CommandConfig) arg2;
                ModernCommandLibrary.LibraryListener listener =
                        (ModernCommandLibrary.LibraryListener) arg1;
                listener.onLoaded(/*config=*/config);
                break;
            }
            case 12: {
                NaviActivity activity = (NaviActivity) arg2;
                ModernKeyControlsDialogFragment fragment =
                        (ModernKeyControlsDialogFragment) arg1;
                ArrayMap customActions;
                // A null result or one made only of whitespace gives an empty map without
                // attempting to parse. For any other text, SafeRunner.callOrDefault falls back to
                // a new empty map.
                String json = activity.getHostString(/*requestType=*/0);
                if (json == null
                        || json.codePoints().allMatch(Character::isWhitespace)) {
                    customActions = new ArrayMap();
                } else {
                    customActions = SafeRunner.callOrDefault(
                            new DispatchTask2(19, fragment, json), new ArrayMap());
                }
                // The map is assigned to the fragment on the UI thread through case 13, rather
                // than here.
                activity.runOnUiThread(
                        new DispatchTask(13, fragment, customActions));
                break;
            }
            case 13: {
                ((ModernKeyControlsDialogFragment) arg1).customActions = (ArrayMap) arg2;
                break;
            }
            case 14: {
                Properties props = (Properties) arg2;
                ModernKeyControlsDialogFragment.applyProperties(
                        (ModernKeyControlsDialogFragment) arg1,
                        /*props=*/props);
                break;
            }
            case 15: {
                NaviActivity activity = (NaviActivity) arg2;
                ModernRecordingSettingsDialogFragment fragment =
                        (ModernRecordingSettingsDialogFragment) arg1;
                // Mount info is read here, and the fragment is updated on the UI thread through
                // case 17.
                activity.runOnUiThread(new DispatchTask(
                        17, fragment, SystemUtil.getMountInfo()));
                break;
            }
            case 16: {
                TextView cpuText = (TextView) arg2;
                ModernRecordingSettingsDialogFragment fragment =
                        (ModernRecordingSettingsDialogFragment) arg1;
                // Samples the CPU counters twice, 360 ms apart. Index 0 of each result is treated
                // as total time and index 1 as idle time. For example, before {1000, 800} and
                // after {1100, 830} give elapsed 100, idle 30 and active 70, so usage is 70
                // percent.
                final long[] before = ModernRecordingSettingsDialogFragment.readCpuStat();
                try {
                    // An interrupted sleep does not stop the measurement. The second sample is
                    // still taken, only over a shorter interval.
                    Thread.sleep(360L);
                } catch (Throwable th) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", th);
                    }
                }
                final long[] after = ModernRecordingSettingsDialogFragment.readCpuStat();
                // -1 means no usage has been measured. It stays -1 if either sample is null or no
                // time elapsed between them, and that triggers the command fallback below.
                int percent = -1;
                if (before != null && after != null) {
                    long elapsed = after[0] - before[0];
                    long idleDelta = after[1] - before[1];
                    if (elapsed > 0L) {
                        long activeDelta = elapsed - idleDelta;
                        float usage = (activeDelta * 100f) / elapsed;
                        int rounded = Math.round(usage);
                        // Clamping keeps the result within 0 to 100 even if the counters move
                        // inconsistently between samples.
                        int clamped = Math.min(100, rounded);
                        percent = Math.max(0, clamped);
                    }
                }
                if (percent < 0) {
                    try {
                        String out = AppUtils.appCache.runCommand(
                                "top -b -n 1 | head -n 4");
                        if (out != null) {
                            // Newlines are replaced with spaces so the single regex can span the
                            // lines of the command output. Its first number is read as total and
                            // the second as idle. For example, 400 and 300 give (400 - 300) * 100
                            // / 400 = 25 percent.
                            String normalized = out.replace('\n', ' ');
                            Matcher matcher = Pattern.compile(
                                    "(\\d+)%cpu.*?(\\d+)%idle").matcher(normalized);
                            if (matcher.find()) {
                                int total = Integer.parseInt(matcher.group(1));
                                int idle = Integer.parseInt(matcher.group(2));
                                // A total of zero would divide by zero, so percent is left at -1
                                // in that case.
                                if (total > 0) {
                                    int activeValue = total - idle;
                                    float usageValue = (activeValue * 100f) / total;
                                    int roundedValue = Math.min(100, Math.round(usageValue));
                                    percent = Math.max(0, roundedValue);
                                }
                            }
                        }
                    } catch (Throwable th2) {
                        // ignore
                    }
                }
                ModernRecordingSettingsDialogBinding binding = fragment.binding;
                // The result is posted only while the fragment's binding exists, so a dismissed
                // dialog receives nothing.
                if (binding != null) {
                    binding.rootLayout.post(new androidx.media3.common.util.b(fragment, cpuText, percent, 11));
                }
                break;
            }
            case 17: {
                SystemUtil.MountInfo info =
                        (SystemUtil.MountInfo) arg2;
                ModernRecordingSettingsDialogFragment.onStorageDetected(
                        /*fragment=*/(ModernRecordingSettingsDialogFragment) arg1,
                        /*info=*/info);
                break;
            }
            case 18: {
                String payload = (String) arg2;
                ModernSetupAssistantDialogFragment.updateSdFileSystem(
                        (ModernSetupAssistantDialogFragment) arg1,
                        /*payload=*/payload);
                break;
            }
            case 19: {
                File result = (File) arg2;
                AiModelDownloadCallback callback =
                        (AiModelDownloadCallback) arg1;
                // The file is checked before it is deleted, and it is deleted whatever the check
                // returns. Only the boolean outcome reaches the UI thread.
                boolean valid = ClientHelper.isNonEmptyFile(/*file=*/result);
                result.delete();
                callback.fragment.activity.runOnUiThread(
                        new androidx.camera.camera2.interop.b(14, callback, valid));
                break;
            }
            case 20: {
                Boolean cleaned = (Boolean) arg2;
                ModernSystemSettingsDialogFragment fragment =
                        (ModernSystemSettingsDialogFragment) arg1;
                Toast.makeText(fragment.requireContext(),
                        cleaned ? R.string.modern_system_gps_cleanup_success
                                : R.string.modern_system_gps_cleanup_unavailable,
                        Toast.LENGTH_LONG).show();
                // On success the cutoff is reset to -1 and the content is rebuilt. On failure only
                // the toast is shown and the cutoff is kept.
                if (cleaned) {
                    fragment.gpsCleanupCutoffMillis = -1L;
                    fragment.rebuildContent();
                }
                break;
            }
            case 21: {
                String payload = (String) arg2;
                VoltageCellCallback callback =
                        (VoltageCellCallback) arg1;
                // The error text is set before onReadFinished is called, so that call already sees
                // the message.
                callback.fragment.errorText = BatteryErrorMessages.toUserMessage(
                        callback.fragment.requireContext(), payload);
                callback.fragment.onReadFinished(/*success=*/false);
                break;
            }
            case 22: {
                String payload = (String) arg2;
                BalanceCellCallback callback =
                        (BalanceCellCallback) arg1;
                callback.fragment.statusText = BatteryErrorMessages.toUserMessage(
                        callback.fragment.requireContext(), payload);
                // The status text is always replaced. The balancing flag, state 3 and the status
                // refresh change only while a view exists and balancing was in progress.
                if (callback.fragment.binding != null
                        && callback.fragment.balancing) {
                    callback.fragment.balancing = false;
                    callback.fragment.balanceState = 3;
                    callback.fragment.updateStatus();
                }
                break;
            }
            case 23: {
                String payload = (String) arg2;
                final BatteryTemperatureDialogFragment fragment = (BatteryTemperatureDialogFragment) arg1;
                // The request is finished even when the view is gone. The error is then appended
                // after a middle-dot separator to the existing status text, and it is skipped when
                // toUserMessage returns null.
                fragment.finishRequest(/*success=*/false);
                if (fragment.binding != null) {
                    String userMessage = BatteryErrorMessages.toUserMessage(
                            fragment.requireContext(), payload);
                    if (userMessage != null) {
                        fragment.binding.statusText.append(
                                " \u00b7 " + userMessage);
                    }
                }
                break;
            }
            case 24: {
                Bitmap qr = (Bitmap) arg2;
                RtvsSettingFragment fragment = (RtvsSettingFragment) arg1;
                ImagePreference preference = fragment.imagePreference;
                // notifyChanged makes the preference rebind so the new image is shown. Case 26
                // does the same for ToolsSettingFragment.
                preference.image = qr;
                preference.notifyChanged();
                break;
            }
            case 25: {
                String url = (String) arg2;
                SysOptimizeFragment fragment = (SysOptimizeFragment) arg1;
                // The dialog cannot be cancelled, so it closes only through the Enable or Cancel
                // button. The url is passed only to the Enable button's listener.
                new AlertDialog.Builder(fragment.activity).setTitle(
                                R.string.title_setting).setMessage(R.string.optimize_restore)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false).setPositiveButton(R.string.enable,
                                new androidx.media3.ui.o_2(13, fragment, url))
                        .setNegativeButton(R.string.cancel,
                                new NaviDialogClickListener(6)).create()
                        .show();
                break;
            }
            case 26: {
                Bitmap bitmap = (Bitmap) arg2;
                ImgPreference preference = ((ToolsSettingFragment) arg1).imgPreference;
                preference.image = bitmap;
                preference.notifyChanged();
                break;
            }
            case 27: {
                String title = (String) arg2;
                StallSettingFragment.NaviStateListenerImpl callback =
                        (StallSettingFragment.NaviStateListenerImpl) arg1;
                // The given title is appended directly after the stall_sentry_end string, with no
                // separator added.
                callback.outer.sentryEndPreference.setTitle(
                        callback.outer.getResources().getString(R.string.stall_sentry_end) + title);
                break;
            }
            case 28: {
                Consumer consumer = (Consumer) arg2;
                ItemTreeBuilder builder = (ItemTreeBuilder) arg1;
                // The consumer receives the result of collectHiddenKeys at the moment this task
                // runs, not when the task was built.
                consumer.accept(builder.collectHiddenKeys());
                break;
            }
            default: {
                final PlayerFragment fragment = (PlayerFragment) arg1;
                PlayerFragment.DateChangeListener dateSelectListener = (PlayerFragment.DateChangeListener) arg2;
                // Without a binding the branch does nothing. The same check is repeated just
                // before the request id is incremented.
                if (fragment.binding == null) {
                    break;
                }
                // A load is requested only when videoLogic exists and there is no adapter or an
                // empty one. The incremented requestId and the listener are handed to the
                // activity's background thread.
                if (fragment.videoLogic != null && (fragment.adapter == null
                        || fragment.adapter.getItemCount() == 0)) {
                    int requestId;
                    if (fragment.binding == null) {
                        break;
                    }
                    requestId = ++fragment.requestId;
                    fragment.activity.backgroundThread.post2(
                            new androidx.media3.common.util.b(fragment, requestId, dateSelectListener, 17));
                } else if (fragment.filterIndex == 3
                        || fragment.filterIndex == 4) {
                    dateSelectListener.onSelectedDayChange(
                            fragment.binding.calendar, -1, -1, -1);
                } else {
                    // In every other case the existing adapter's items are only redrawn, and
                    // nothing happens when there is no adapter.
                    RecyclerView.Adapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }
}
