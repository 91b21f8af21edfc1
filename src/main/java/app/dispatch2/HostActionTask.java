/*
 * Wraps one of three deferred actions in a single Runnable, picked by the constructor used. Each
 * constructor sets `mode` and stores its arguments in the five shared untyped fields, and `run()`
 * casts them back in the matching method. Mode 0 checks whether a logic-host controller still
 * needs a launch and, if so, posts a launch task to the dispatcher's thread. Mode 1 reads a probed
 * host session or legacy string and makes the coordinator report a failure, bind to a running
 * service, wait for an old service to exit, retry, or launch over ADB. Mode 2 stores a fisheye
 * automation config through the activity's client and passes the result to a UI action on the main
 * thread.
 */
package app.dispatch2;

import android.content.Context;
import android.os.Process;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.AutomationPanoHelper;
import com.elreto.diplus.aps.ApsCmdClient;
import com.elreto.diplus.databinding.ModernAutomationSettingsDialogBinding;
import com.elreto.diplus.host.HostDispatcher;
import com.elreto.diplus.host.HostProbe;
import com.elreto.diplus.host.LogicHostActionTask;
import com.elreto.diplus.host.LogicHostController;
import com.elreto.diplus.host.LogicHostController.ControllerCallback;
import com.elreto.diplus.host.LogicHostCoordinator;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import app.util.DeviceFeatures;
import app.util.SystemCommandTask;
import gl.readback.HostOwner;

public final class HostActionTask implements Runnable
{
    /**
     * Fixed by the constructor that built the task (0, 1 or 2); `run()` uses it to pick `run0`,
     * `run1` or `run2`.
     */
    public final int mode;
    public final Object target;
    public final Object state;
    public final Object payload;
    public final Object extra;
    /**
     * Holds a different flag per mode: `backgrounded` in mode 0, `hasBase` in mode 1 and
     * `deferModelPannoId` in mode 2.
     */
    public final boolean cooperative;

    public HostActionTask(
        LogicHostController controller,
        HostOwner config,
        HostProbe.HostSession hint,
        boolean backgrounded,
        ApsCmdClient.ProbeResult apsState)
    {
        mode = 0;
        target = controller;
        state = config;
        payload = hint;
        cooperative = backgrounded;
        extra = apsState;
    }

    public HostActionTask(
        LogicHostCoordinator coordinator,
        HostOwner config,
        HostProbe.HostSession hint,
        String legacyVersion,
        boolean hasBase)
    {
        mode = 1;
        target = coordinator;
        state = config;
        payload = hint;
        extra = legacyVersion;
        cooperative = hasBase;
    }

    public HostActionTask(
        ModernAutomationSettingsDialogFragment fragment,
        boolean deferModelPannoId,
        NaviActivity activity,
        FisheyeAutomationConfig source,
        ModernAutomationSettingsDialogBinding binding)
    {
        mode = 2;
        target = fragment;
        cooperative = deferModelPannoId;
        state = activity;
        payload = source;
        extra = binding;
    }

    @Override
    public void run()
    {
        switch (mode)
        {
            case 0:
                run0();
                break;
            case 1:
                run1();
                break;
            case 2:
                run2();
                break;
        }
    }

    private void run0()
    {
        LogicHostController controller = (LogicHostController) target;
        HostOwner config = (HostOwner) state;
        HostProbe.HostSession hint = (HostProbe.HostSession) payload;
        boolean backgrounded = cooperative;
        ApsCmdClient.ProbeResult apsState = (ApsCmdClient.ProbeResult) extra;
        // Cleared before the guard, so the flag is reset even when the task returns early.
        controller.fallbackLaunched = false;
        // The config is compared by identity, so a task scheduled for a config that has since been
        // replaced does nothing. A bound service, a running controller, or a probed session owned
        // by another uid also ends it.
        if (controller.stopped || controller.launchConfig != config || controller.running
                || controller.coordinator.getService() != null
                || hint != null && hint.uid != Process.myUid())
            return;

        // A foreground task always launches. A backgrounded task launches only if the device
        // allows direct launch or the APS probe reported ABSENT. Short-circuiting means `apsState`
        // is read only in that last case.
        if (!backgrounded || DeviceFeatures.allowsDirectLaunch() || apsState.state == ApsCmdClient.ProbeState.ABSENT)
        {
            HostDispatcher dispatcher = controller.dispatcher;
            Context context = controller.context;
            ControllerCallback callback = new ControllerCallback(controller);
            // The launch runs on the dispatcher's handler thread, not on the thread running this
            // task.
            dispatcher.threadHandler.post(new LogicHostActionTask(dispatcher, 3, context, callback));
        }
    }

    private void run1()
    {
        LogicHostCoordinator coordinator = (LogicHostCoordinator) target;
        HostOwner config = (HostOwner) state;
        HostProbe.HostSession hint = (HostProbe.HostSession) payload;
        String legacyVersion = (String) extra;
        boolean hasBase = cooperative;
        // Same staleness check as mode 0: a disabled coordinator, a replaced config or an existing
        // connection ends the task.
        if (coordinator.disabled || coordinator.launchConfig != config || coordinator.isConnected())
            return;

        if (hint != null)
        {
            // A compatible hint skips the whole block and the else-if chain, going straight to
            // `tryLaunchViaAdb` at the end.
            boolean compatibleHint =
                    hint.uid == Process.myUid()
                            && config.packageName.equals(hint.pkg)
                            && config.versionCode == hint.version;
            if (!compatibleHint)
            {
                coordinator.resetLaunchState();
                coordinator.clearLegacyState();
                // Reached only when the hint is incompatible. If package and version still match,
                // then the uid must differ, so a non-STARTING host of the same build is treated as
                // failed.
                if (config.packageName.equals(hint.pkg)
                        && config.versionCode == hint.version
                        && !"STARTING".equals(hint.state))
                {
                    // A blank detail is replaced by the default failure text, so the status always
                    // carries a message.
                    String detail = hint.detail.isBlank()
                            ? "P2000逻辑宿主启动失败"
                            : hint.detail;
                    // A CONFIG_ERROR state maps to status code 3; every other failed state maps to
                    // 0.
                    coordinator.status = new LogicHostStatus(
                            "CONFIG_ERROR".equals(hint.state) ? 3 : 0,
                            hint.level,
                            hint.pid,
                            hint.uid,
                            hint.version,
                            detail);
                    // The exit task runs on its own named thread, so this task does not block on
                    // it.
                    new Thread(
                            new LogicActionTask(hint, 1),
                            "LogicHostFailedExit").start();
                    coordinator.notifyStatus();
                    return;
                }
                // Here the state is STARTING: the same build is coming up under another uid, so
                // binding is retried after 1000 ms instead of launching.
                if (config.packageName.equals(hint.pkg) && config.versionCode == hint.version)
                {
                    coordinator.status = new LogicHostStatus(
                            1,
                            hint.level,
                            hint.pid,
                            hint.uid,
                            hint.version,
                            "发现同版本 P2000逻辑服务，正在请求 Binder");
                    new Thread(new SystemCommandTask(1), "LogicHostBind").start();
                    coordinator.scheduleBind(1000L);
                    return;
                }
                // A different package or version means an older host. With `hasBase` the bind is
                // retried until it exits; without it the status is only reported.
                coordinator.status = new LogicHostStatus(
                        1,
                        hint.level,
                        hint.pid,
                        hint.uid,
                        hint.version,
                        hasBase ? "旧版本 P2000逻辑服务正在协作退出" : "旧版本 P2000逻辑服务拒绝协作退出");
                if (!hasBase)
                    coordinator.notifyStatus();
                else
                    coordinator.scheduleBind(1000L);
                return;
            }
        }
        else if (config.packageName.equals(legacyVersion))
        {
            coordinator.resetLaunchState();
            coordinator.clearLegacyState();
            // 2000 is the shell user's uid
            coordinator.status = new LogicHostStatus(
                    1,
                    "",
                    0,
                    2000,
                    config.versionCode,
                    "发现未升级管理端口的 P2000逻辑服务，正在请求 Binder");
            coordinator.scheduleBind(1000L);
            return;
        }
        else if (legacyVersion != null)
        {
            coordinator.resetLaunchState();
            coordinator.legacyVersion = legacyVersion;
            coordinator.status = new LogicHostStatus(
                    1,
                    "",
                    0,
                    2000,
                    config.versionCode,
                    coordinator.legacyExitDone
                            ? "旧 P2000逻辑服务正在协作退出"
                            : "发现旧 P2000逻辑服务，正在请求受校验的 Binder 退出");
            coordinator.scheduleBind(1000L);
            return;
        }
        else
        {
            coordinator.clearLegacyState();
            // A launch already in progress is retried instead of started again. `retryCount` is
            // reset only when a fresh launch begins.
            if (coordinator.launchWaiting)
            {
                coordinator.scheduleRetry();
                return;
            }
            coordinator.retryCount = 0;
        }
        // Reached for a compatible hint, or for no hint and no legacy string with no launch
        // waiting.
        coordinator.tryLaunchViaAdb();
    }

    private void run2()
    {
        ModernAutomationSettingsDialogFragment fragment = (ModernAutomationSettingsDialogFragment) target;
        NaviActivity activity = (NaviActivity) state;
        FisheyeAutomationConfig source = (FisheyeAutomationConfig) payload;
        ModernAutomationSettingsDialogBinding binding = (ModernAutomationSettingsDialogBinding) extra;
        boolean deferModelPanno = cooperative;
        boolean dispatched = false;
        try
        {
            // Lens correction is prepared only in deferred mode, before deciding whether to write.
            if (deferModelPanno)
                AutomationPanoHelper.prepareLensCorrection(
                    activity,
                    activity.service,
                    source);
            // In deferred mode, pending items skip the write, so `dispatched` stays false and the
            // stored copy is shown instead.
            if (!deferModelPanno || !AutomationPanoHelper.hasPendingItems(source))
                dispatched = activity.client.putString(3, source.toJson());
        }
        catch (RuntimeException exception)
        {
            // dispatched stays false; the stored copy is reloaded below.
        }

        FisheyeAutomationConfig viewModel = null;
        // The revision is bumped only after `putString` reports success. A failed or skipped write
        // leaves it unchanged.
        if (dispatched)
            source.revision++;
        try
        {
            // Without a write, the config stored in host slot 3 is reparsed. If that parse throws,
            // the view model stays null.
            viewModel = dispatched
                    ? source
                    : FisheyeAutomationConfig.parse(activity.getHostString(3));
        }
        catch (RuntimeException exception)
        {
            viewModel = null;
        }

        // The UI action gets both the possibly null view model and `dispatched`, so it can tell a
        // saved config from a reloaded one.
        activity.runOnUiThread(new AutomationUiAction(
                fragment, binding, viewModel, dispatched, 2));
    }
}
