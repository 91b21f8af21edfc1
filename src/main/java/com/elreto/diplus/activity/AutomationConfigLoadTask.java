/*
 * Runnable whose selector picks one of three jobs for the automation screen: 0 starts the preview,
 * 1 prepares a load, and any other value fetches and parses the stored config. The fetching job
 * posts its result back through the host handler as a UiTaskRunnable with selector 1, so parsing
 * and lens preparation run wherever this task runs while UI work happens on the handler's thread.
 */
package com.elreto.diplus.activity;

import android.util.Log;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import app.util.AppUtils;

public final class AutomationConfigLoadTask implements Runnable {
    public final int which;
    public final FisheyeAutomationActivity activity;

    public AutomationConfigLoadTask(FisheyeAutomationActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void run() {
        FisheyeAutomationActivity host;
        switch (which) {
            case 0:
                activity.startPreview();
                return;
            case 1:
                host = activity;
                // Stops when the view binding is gone, work is in progress or the activity is
                // ending, so a late callback has no effect.
                if (host.binding == null || host.busy || host.isDestroyed() || host.isFinishing()) {
                    return;
                }
                host.prepareLoad();
                // With no config a full reload runs. With a config, it is applied again only if
                // the panorama helper reports pending items.
                if (host.config == null) {
                    host.reloadConfig();
                    return;
                } else {
                    if (AutomationPanoHelper.hasPendingItems(host.config)) {
                        host.applyConfig();
                        return;
                    }
                    return;
                }
            default:
                host = activity;
                String loadedJson = null;
                FisheyeAutomationConfig loadedConfig = null;
                try {
                    LogicServiceClient client = LogicServiceClient.instance;
                    if (client != null) {
                        String raw = null;
                        DiplusDataService dataService = client.getDataService();
                        if (dataService != null) {
                            // The raw config is entry 3 of the data service. A failure there is
                            // logged only when wireless ADB is enabled, and it leaves raw null,
                            // which still goes to parse.
                            try {
                                raw = dataService.getNameById(3);
                            } catch (Throwable e) {
                                if (AppUtils.wirelessAdbEnabled) {
                                    Log.i("diplus", "Ret", e);
                                }
                            }
                        }
                        loadedConfig = FisheyeAutomationConfig.parse(raw);
                    }
                    if (loadedConfig != null) {
                        loadedJson = loadedConfig.toJson();
                        AutomationPanoHelper.prepareLensCorrection(host, host.service, loadedConfig);
                    }
                } catch (RuntimeException ignored) {
                }
                FisheyeAutomationConfig loadedConfig1 = loadedConfig;
                String finalLoadedJson = loadedJson;
                host.handler.post(new UiTaskRunnable(host, loadedConfig1, finalLoadedJson, 1));
        }
    }
}
