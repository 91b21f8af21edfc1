/*
 * Carries one NaviActivity action, picked by kind. Kind 0 unbinds the service connection. Kind 1
 * queries the data service, applies a valid response to the activity state, and saves it. When the
 * device id or expiry text changed, it reconnects or notifies listeners, and it flushes the
 * waiting UI consumers. Any other kind opens the ADB settings.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

import app.theme.ModernPrefs;
import app.display.BydCallTask;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Navigation screen steps selected by {@code kind}: unbind the service, refresh the
 * device state from the data service, or open the ADB settings.
 */
public final class NaviTask implements SafeRunner.VoidTask {
    public final int kind;
    public final NaviActivity activity;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NaviActivity f = activity;
                // Unbinding goes through the application context, matching the serviceConnection
                // field.
                f.getApplicationContext().unbindService(f.serviceConnection);
                return;
            }
            case 1: {
                NaviActivity f2 = activity;
                // Captured before applyResponse, so an id change can be detected afterwards.
                String previousId = f2.state.deviceId;
                DiplusDataService service = f2.client.getDataService();
                String brandId = null;
                // The result falls back to null when the service is missing or the call yields
                // nothing.
                if (service != null) brandId = (String) SafeRunner.callOrDefault(new BydCallTask(service, 14), null);
                // Nothing changes unless the response is non-null and applyResponse accepts it.
                if (brandId != null && f2.state.applyResponse(brandId)) {
                    f2.state.markVerified();
                    f2.connected = true;
                    ModernPrefs.saveSettings(f2, f2.state);
                    String expiry = f2.state.getSafeString(f2.getString(R.string.expired));
                    boolean idChanged = !f2.state.deviceId.equals(previousId);
                    boolean messageChanged = !expiry.equals(f2.expiredMessage);
                    if (messageChanged) f2.expiredMessage = expiry;
                    // The client reconnects only when the device id changed; listeners learn which
                    // of the two values changed.
                    if (idChanged) f2.client.reconnect();
                    if (idChanged || messageChanged) {
                        f2.notifyListeners(new NaviActionConsumer(f2, idChanged, messageChanged));
                    }
                    // Hand the waiting consumers over and run each one separately.
                    ArrayList list = new ArrayList<>(f2.uiConsumers);
                    // Clearing after the copy hands each waiting consumer over once; consumers
                    // added later wait for the next successful refresh.
                    f2.uiConsumers.clear();
                    for (Consumer consumer : (ArrayList<Consumer>) list) {
                        SafeRunner.runQuietly(
                            new androidx.camera.camera2.interop.e(18, f2, consumer));
                    }
                }
                return;
            }
            default: {
                NaviActivity f3 = activity;
                // Every kind other than 0 and 1 lands here.
                SystemUtil.openAdbSettings(f3);
                return;
            }
        }
    }

    public NaviTask(NaviActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
