package androidx.camera.core.processing;

import android.app.Activity;

import app.dispatch.CameraAlias;
import app.dispatch.CameraGraphController;
import app.dispatch.CameraKey;
import app.dispatch.FanoutRenderer;
import app.dispatch.FrameAvailableListener;

import java.util.function.Consumer;

/**
 * One Runnable for several posted jobs; kind says what target, argument and extra are. Kinds whose
 * job is not written here throw, so a caller using one is seen at once.
 */
public final class a implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;
    public final Object extra;

    public a(Object target, int kind, Object argument, Object extra) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                bindOutput((CameraGraphController) target, (FrameAvailableListener) argument, (CameraKey[]) extra);
                return;
            case 12: {
                // A camera input had a fatal event: every output drawn from it is told.
                FanoutRenderer renderer = (FanoutRenderer) target;
                String inputName = (String) argument;
                String message = (String) extra;
                for (FanoutRenderer.OutputTarget output : renderer.targets.values()) {
                    if (output.hasInput(inputName)) {
                        output.outputSurface.onInputEvent(inputName, message);
                    }
                }
                return;
            }
            case 17: {
                // A permission check's result, handed to its callback on the UI thread.
                Boolean granted = (Boolean) target;
                Activity activity = (Activity) argument;
                // A check started without a callback (the launcher's own) only grants.
                if (!activity.isFinishing() && extra != null) {
                    ((Consumer<Boolean>) extra).accept(granted);
                }
                return;
            }
            case 26:
                // The service is there: the RTVS screen's entries are bound now.
                com.elreto.diplus.ui.setting.RtvsSettingFragment.callSuperOnCreatePreferences(
                        (com.elreto.diplus.ui.setting.RtvsSettingFragment) target, (android.os.Bundle) argument, (String) extra);
                return;
            case 27: {
                // The refreshed settings reach the external audio entry, as the screen first set it.
                com.elreto.diplus.ui.setting.SettingFragment fragment = (com.elreto.diplus.ui.setting.SettingFragment) target;
                androidx.preference.ListPreference preference = (androidx.preference.ListPreference) argument;
                if (fragment.isAdded()) {
                    preference.setEnabled(((com.elreto.diplus.activity.NaviActivity) fragment.requireActivity()).connected);
                    preference.setValue(String.valueOf(((app.dvr.config.DvrSettings) extra).externalAudioPlaybackMode));
                }
                return;
            }
            case 18: {
                // On the registry's worker: a source's on-screen bounds (target: the registry,
                // argument: the InstrumentActionHandler, extra: its Rect), taken only while the
                // registry is open and the source is still the one under its tag.
                app.instrument.DisplaySourceRegistry registry = (app.instrument.DisplaySourceRegistry) target;
                app.instrument.InstrumentActionHandler source = (app.instrument.InstrumentActionHandler) argument;
                synchronized (registry) {
                    if (!registry.closed && registry.sources.get(source.tag) == source) {
                        registry.onSourceRect(source, (android.graphics.Rect) extra);
                    }
                }
                return;
            }
            case 20:
                // On the main thread: live audio broke off (target: the RemoteAudioController,
                // argument: its AudioSession, extra: the Throwable), so the session ends.
                ((com.elreto.diplus.host.persistent.RemoteAudioController) target).finish(
                        (com.elreto.diplus.host.persistent.RemoteAudioController.AudioSession) argument, false, false,
                        "实时音频中断：" + extra);
                return;
            case 22: {
                // On the model executor: the downloaded AI model archive (target: the
                // AiModelDownloadTask, argument: the File, extra: the NaviActivity) is checked
                // before it is deleted, and only the result goes to the UI thread.
                java.io.File file = (java.io.File) argument;
                boolean valid = com.elreto.diplus.logic.client.ClientHelper.isNonEmptyFile(file);
                file.delete();
                ((Activity) extra).runOnUiThread(new app.dispatch.DialogShowListener(target, extra, valid, 4));
                return;
            }
            case 29:
                // The service is there: the tools screen's entries are bound now (target: the
                // ToolsSettingFragment, argument: the saved Bundle, extra: the root key).
                com.elreto.diplus.ui.setting.ToolsSettingFragment.callSuperOnCreatePreferences(
                        (com.elreto.diplus.ui.setting.ToolsSettingFragment) target, (android.os.Bundle) argument, (String) extra);
                return;
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }

    /**
     * On the graph's thread: takes a reference on each camera key (cancelling a pending stop),
     * adds the output to the renderer drawn from those cameras' inputs, and starts the periodic
     * check that opens the cameras.
     */
    public static void bindOutput(CameraGraphController ctrl, FrameAvailableListener output, CameraKey[] keys) {
        if (ctrl.released) {
            throw new IllegalStateException("camera graph released");
        }
        CameraKey[] used = keys == null ? new CameraKey[0] : keys;
        String[] names = new String[used.length];
        for (int i = 0; i < used.length; i++) {
            CameraAlias alias = ctrl.outputsByKey.get(used[i]);
            if (alias == null) {
                throw new IllegalArgumentException("camera key not in graph: " + used[i]);
            }
            names[i] = alias.name;
        }
        ctrl.cancelIdleTask();
        for (CameraKey key : used) {
            ctrl.cancelStop(key);
            // A key still pending stop holds the reference of the output that left last; this one takes it over.
            if (!ctrl.pendingStop.remove(key)) {
                ctrl.refCounts.put(key, ctrl.refCount(key) + 1);
            }
        }
        ctrl.outputKeys.put(output.getKey(), used.clone());
        ctrl.renderer.addOutput(output, names);
        ctrl.initialized = true;
        ctrl.thread.cancelCallback(ctrl.checkTask);
        ctrl.thread.post2(ctrl.checkTask);
    }
}
