/*
 * Wraps one of several unrelated jobs in a single Runnable, picked by the kind code and given a
 * target, an int token and two untyped arguments. run() casts the target and arguments to the
 * types its kind expects, so whoever builds a task must pair the kind with matching objects or a
 * ClassCastException follows. Several kinds treat the token as a request or generation id and drop
 * work whose token no longer matches the target's current value. Kind 5 fetches videos and reposts
 * the result as a kind 4 task through the container view, which applies it on the UI thread.
 */
package com.elreto.diplus.activity;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tordedex.LensModel;
import app.display.DisplayLaunchTask;
import app.display.DisplayRegistry;
import app.instrument.DisplaySourceRegistry;
import app.theme.editor.ThemeFileBrowser;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbEndpointFinder;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;
import com.elreto.diplus.ui.setting.InstrumentProjectionSettingsDialog;
import com.elreto.logic.lua.LuaRuntime;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); any value other than 0 through 7 runs a Lua script.
     */
    public final int kind;
    public final Object target;
    /**
     * Passed to every job; kinds 4 and 7 compare it with the target's current generation or
     * request id, and kind 2 uses it as the window key.
     */
    public final int token;
    public final Object arg1;
    public final Object arg2;

    /**
     * Parameter order is target, token, arg1, arg2, kind; the other two constructors take the same
     * values in different orders.
     */
    public DispatchTask(Object obj, int token, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.target = obj;
        this.token = token;
        this.arg1 = obj2;
        this.arg2 = obj3;
    }

    @Override
    public final void run() {
        int token = this.token;
        Object target = this.target;
        Object arg1 = this.arg1;
        Object arg2 = this.arg2;
        switch (this.kind) {
            case 0:
                TordeDexCalibrationActivity tordeDexCalibrationActivity = (TordeDexCalibrationActivity) target;
                float[] points = (float[]) arg1;
                LensModel lensModel = (LensModel) arg2;
                int calibrationLevel = TordeDexCalibrationActivity.LEVEL;
                // The lens model is applied on the current thread, and the outcome is then posted
                // to the activity's UI handler together with the applied flag, points and model.
                boolean applied = tordeDexCalibrationActivity.applyLensModel(token, lensModel, true, points);
                tordeDexCalibrationActivity.uiHandler.post(new TordeDexResultTask(tordeDexCalibrationActivity, token, applied, points, lensModel));
                return;
            case 1:
                AdbEndpointFinder.scanWorker((AtomicReference) target, (AtomicInteger) arg1, token, (CountDownLatch) arg2);
                return;
            case 2:
                DisplaySourceRegistry displaySourceRegistry = (DisplaySourceRegistry) target;
                DisplaySourceRegistry.WindowEntry windowEntry = (DisplaySourceRegistry.WindowEntry) arg1;
                DisplayRegistry displayRegistry = (DisplayRegistry) arg2;
                // Holding the registry's lock makes the closed check, the identity check on the
                // window at this token and the pendingLaunch update one step; a window replaced or
                // removed since the task was queued is skipped.
                synchronized (displaySourceRegistry) {
                    if (!displaySourceRegistry.closed && displaySourceRegistry.windows.get(token) == windowEntry) {
                        // The first launch after pendingLaunch is set uses mode 1 and clears the
                        // flag, so later runs for the same entry use mode 0.
                        if (windowEntry.pendingLaunch) {
                            String displayKey = windowEntry.displayKey;
                            displayRegistry.getClass();
                            SafeRunner.runQuietly(new DisplayLaunchTask(displayRegistry, displayKey, token, 1));
                            windowEntry.pendingLaunch = false;
                        } else {
                            String displayKey2 = windowEntry.displayKey;
                            displayRegistry.getClass();
                            SafeRunner.runQuietly(new DisplayLaunchTask(displayRegistry, displayKey2, token, 0));
                        }
                    }
                }
                return;
            case 3:
                PersistentLogicHost.LuaHostCallback hostCallback = (PersistentLogicHost.LuaHostCallback) target;
                // Both conditions are read when the task runs, not when it was queued, so the
                // event is dropped if the owner stopped or the supplier now returns false.
                if (hostCallback.owner.running && ((BooleanSupplier) arg1).getAsBoolean()) {
                    hostCallback.owner.engine.dispatchEvent((String) arg2, false, token);
                    return;
                }
                return;
            case 4:
                ModernVideoPageFragment modernVideoPageFragment = (ModernVideoPageFragment) target;
                // Drops the result when the view binding or adapter is gone, or when a newer load
                // has moved listGeneration away from this token.
                if (modernVideoPageFragment.binding == null || token != modernVideoPageFragment.listGeneration.get() || modernVideoPageFragment.adapter == null) {
                    return;
                }
                ArrayList selectedVideos = modernVideoPageFragment.selectedVideos;
                // The existing list is cleared and refilled rather than replaced, so every holder
                // of selectedVideos sees the new contents.
                selectedVideos.clear();
                selectedVideos.addAll((List) arg1);
                modernVideoPageFragment.loadedDay = (String) arg2;
                modernVideoPageFragment.loadVideos();
                return;
            case 5:
                ModernVideoPageFragment modernVideoPageFragment2 = (ModernVideoPageFragment) target;
                String day = (String) arg1;
                FrameLayout container = (FrameLayout) arg2;
                VideoRepository videoRepository = modernVideoPageFragment2.apiClient;
                // Without an api client the list is empty, yet the kind 4 task is still posted, so
                // the selection is still cleared and loadVideos still runs.
                List videos = videoRepository == null ? Collections.emptyList() : videoRepository.listVideos(modernVideoPageFragment2.pageIndex, day);
                // View.post moves the result onto the UI thread, carrying the same token so kind 4
                // can tell whether this load is still current.
                container.post(new DispatchTask(modernVideoPageFragment2, token, videos, day, 4));
                return;
            case 6:
                InstrumentProjectionSettingsDialog instrumentProjectionSettingsDialog = (InstrumentProjectionSettingsDialog) target;
                NaviActivity naviActivity = (NaviActivity) arg1;
                IMainService iMainService = (IMainService) arg2;
                instrumentProjectionSettingsDialog.getClass();
                // Two index-aligned lists: arrayList holds target keys and arrayList2 the labels
                // shown for them; entry 0 is the empty key with the automatic-target label.
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                arrayList.add("");
                arrayList2.add(naviActivity.getString(R.string.instrument_target_auto));
                try {
                    // Each JSON object supplies key, name, width and height; a key already present
                    // is skipped, and a label reads as the name, two spaces, then for example 1920
                    // × 720.
                    JSONArray jSONArray = new JSONArray(iMainService.getLog());
                    for (int index = 0; index < jSONArray.length(); index++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(index);
                        String string = jSONObject.getString("key");
                        if (!arrayList.contains(string)) {
                            arrayList.add(string);
                            arrayList2.add(jSONObject.getString("name") + "  " + jSONObject.getInt("width") + " \u00d7 " + jSONObject.getInt("height"));
                        }
                    }
                } catch (Exception ignored) {
                }
                // A configured target not in the list is appended with the missing label, so the
                // current choice can still be shown.
                if (!arrayList.contains(instrumentProjectionSettingsDialog.config.target)) {
                    arrayList.add(instrumentProjectionSettingsDialog.config.target);
                    arrayList2.add(naviActivity.getString(R.string.instrument_target_missing));
                }
                naviActivity.runOnUiThread(new androidx.media3.exoplayer.drm.m_2(instrumentProjectionSettingsDialog, token, naviActivity, arrayList2, arrayList, 4));
                return;
            case 7:
                ThemeFileBrowser themeFileBrowser = (ThemeFileBrowser) target;
                File[] fileArr = (File[]) arg1;
                File directory = (File) arg2;
                // A listing is applied only when it answers the latest request and no load is
                // marked in progress.
                if (!themeFileBrowser.loading && token == themeFileBrowser.requestId) {
                    ListView fileList = themeFileBrowser.fileList;
                    fileList.setEnabled(true);
                    TextView messageView = themeFileBrowser.messageView;
                    int messageRes;
                    // A null listing leaves currentDir, entries and the adapter as they were and
                    // only shows the error message.
                    if (fileArr == null) {
                        messageRes = R.string.theme_file_error;
                    } else {
                        themeFileBrowser.currentDir = directory;
                        themeFileBrowser.pathInput.setText(directory.getAbsolutePath());
                        ArrayList<File> entries = themeFileBrowser.entries;
                        entries.clear();
                        ArrayList labels = new ArrayList();
                        File parentFile = themeFileBrowser.currentDir.getParentFile();
                        Context context = themeFileBrowser.context;
                        // The parent entry comes first when one exists; at the file-system root
                        // the list starts directly with the children.
                        if (parentFile != null) {
                            entries.add(themeFileBrowser.currentDir.getParentFile());
                            labels.add(context.getString(R.string.theme_file_parent));
                        }
                        for (File child : fileArr) {
                            entries.add(child);
                            // Directory labels get a trailing slash, e.g. a folder themes shows as
                            // themes/; entries keeps each File at the same index as its label.
                            labels.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                        }
                        fileList.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, labels));
                        messageRes = themeFileBrowser.messageRes;
                    }
                    messageView.setText(messageRes);
                    return;
                }
                return;
            default:
                LuaRuntime.Session session = (LuaRuntime.Session) target;
                String script = (String) arg1;
                Runnable callback = (Runnable) arg2;
                // Every kind not matched above runs the script in the given session with the token
                // and callback.
                LuaRuntime.runScript(session, script, token, callback);
                return;
        }
    }

    /**
     * Order is target, arg1, token, arg2, kind; since AtomicInteger is Serializable and arg2 is a
     * latch, this form can build a kind 1 task.
     */
    public DispatchTask(Object obj, Serializable serializable, int token, CountDownLatch countDownLatch, int kind) {
        this.kind = kind;
        this.target = obj;
        this.arg1 = serializable;
        this.token = token;
        this.arg2 = countDownLatch;
    }

    public DispatchTask(Object obj, Object obj2, Object obj3, int token, int kind) {
        this.kind = kind;
        this.target = obj;
        this.arg1 = obj2;
        this.arg2 = obj3;
        this.token = token;
    }
}
