/*
 * Gathers interconnect state for the settings dialog fragment and hands the result back by posting
 * onto the fragment's handler. The kind fixed in the constructor picks the branch in run: 0 asks
 * whether the activity's client is active, and any other value reads the service's session id
 * string and parses it as a JSON map. Both branches catch every Throwable, so a result is still
 * posted after a failure, with the flag left false.
 */
package com.elreto.diplus.ui.modern.setting;

import android.util.ArrayMap;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.service.IMainService;
import app.dispatch.DialogShowListener;

import java.lang.reflect.Type;

public final class ConnectionTask
        implements Runnable {

    public final NaviActivity activity;
    public final ModernInterconnectSettingsDialogFragment
            fragment;
    /**
     * Branch selector for run: 0 for the client check, every other value for the session map load.
     */
    public final int kind;

    public ConnectionTask(
            ModernInterconnectSettingsDialogFragment modernInterconnectSettingsDialogFragment,
            NaviActivity activity, int kind) {
        this.kind = kind;
        this.fragment
                = modernInterconnectSettingsDialogFragment;
        this.activity = activity;
    }

    @Override
    public void run() {
    int kind = this.kind;
    NaviActivity activity = this.activity;
    ModernInterconnectSettingsDialogFragment modernInterconnectSettingsDialogFragment = this.fragment;
    switch (kind) {
    case 0: {
        boolean secure = false;
        // A throw here, including a null client, leaves secure false and the post below still
        // happens.
        try {
            secure = activity
                    .client
                    .isActive();
        } catch (Throwable ignored) {
        }

        // The boolean goes back through the fragment's handler, so the follow-up runs on that
        // handler's thread rather than the one calling run.
        modernInterconnectSettingsDialogFragment.handler
                .post(new androidx.camera.camera2.interop.b(
                        12, modernInterconnectSettingsDialogFragment,
                        secure));
        return;
    }

    default: {
        ArrayMap
        arrayMap
                = new ArrayMap();
        // secure turns true only after the service exists and the parse completes; a null service
        // or any throw posts an empty map with false.
        boolean secure = false;
        try {
            IMainService service
                    = activity.service;
            if (service != null) {
                String string
                        = service
                        .getSessionId();
                Type type
                        = new com.elreto.diplus.ui.setting.DeviceMapTypeToken()
                        .getType();
                ArrayMap json = GsonFactory
                        .getInstance()
                        .fromJson(string,
                                type);
                // Gson returns null for a null or empty string, which leaves the map empty but
                // still counts as success below.
                if (json != null) {
                    arrayMap.putAll(json);
                }

                secure = true;
            }
        } catch (Throwable ignored) {
        }

        modernInterconnectSettingsDialogFragment.handler
                .post(new DialogShowListener(
                        modernInterconnectSettingsDialogFragment,
                        secure, arrayMap, 6));
    }
    }

    }


}
