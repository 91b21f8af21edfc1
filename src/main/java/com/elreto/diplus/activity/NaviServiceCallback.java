/*
 * Runs one of three actions once the main service is available, picked by taskType. Type 0
 * registers the activity's message handler when it has one, and type 1 runs NaviTask type 1
 * through SafeRunner.runQuietly. Any other value sets the service's handler, disconnects the
 * client and refreshes the activity with null.
 */
package com.elreto.diplus.activity;

import android.util.Log;

import app.util.AppUtils;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;
import callback.EventListener2;

public final class NaviServiceCallback
    implements EventListener2 {
    public final int taskType;
    public final NaviActivity activity;

    public NaviServiceCallback(final NaviActivity activity, final int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public void onServiceReady(final IMainService interfaz) {
        switch (taskType) {
            case 0: {
                NaviActivity activity0 = activity;
                if (activity0.messageHandler != null) {
                    try {
                        interfaz.addMessageHandler(activity0.messageHandler);
                    } catch (final Throwable ignore) {
                        // Service failures are swallowed; they are logged only when
                        // AppUtils.wirelessAdbEnabled is set.
                        if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", ignore);
                    }
                }
                break;
            }
            case 1: {
                NaviActivity activity0 = activity;
                SafeRunner.runQuietly(new NaviTask(activity0, 1));
                break;
            }
            default: {
                final NaviActivity activity0 = activity;
                try {
                    interfaz.setMessageHandler(activity0.messageHandler);
                } catch (final Throwable ignore) {
                    if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", ignore);
                }
                // The disconnect and refresh run even when setMessageHandler threw.
                activity0.client.disconnect();
                activity0.refreshState(null);
                break;
            }
        }
    }
}
