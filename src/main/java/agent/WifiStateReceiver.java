/*
 * Reacts to Wi-Fi state broadcasts. When the attached NetworkInfo reports connected, it runs
 * DispatchTask code 13 with the context; otherwise it clears the stored Wi-Fi info.
 */
package agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Parcelable;

import app.util.DispatchTask;
import com.elreto.diplus.safe.SafeRunner;

public final class WifiStateReceiver extends BroadcastReceiver {

    public final CarLinkManager connection;

    public WifiStateReceiver(CarLinkManager agent) {
        super();
        this.connection = agent;
    }

    @Override  public final void onReceive(Context context, Intent intent) {
        if (!"android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
            return;
        }
        final Parcelable networkInfoExtra = intent.getParcelableExtra("networkInfo");
        final CarLinkManager agent = this.connection;
        // An absent extra, or one that is not NetworkInfo, counts as disconnected;
        // updateWifiInfo("", "") then sends messages only if info had been set before.
        if (networkInfoExtra instanceof NetworkInfo && ((NetworkInfo) networkInfoExtra).isConnected()) {
            SafeRunner.runQuietly(new DispatchTask(13, agent, context));
        } else {
            agent.updateWifiInfo("", "");
        }
    }
}
