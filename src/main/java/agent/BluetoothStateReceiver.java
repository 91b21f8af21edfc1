/*
 * Broadcast receiver bound to a CarLinkManager that passes each incoming intent, together with
 * itself, to DispatchTask code 14 run through SafeRunner.runQuietly, so the handling happens
 * outside this class.
 */
package agent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.DispatchTask;
import com.elreto.diplus.safe.SafeRunner;

public final class BluetoothStateReceiver extends BroadcastReceiver {

    public final CarLinkManager owner;
    public static final int CODE;

    static {
        CODE = 0;
    }

    public BluetoothStateReceiver(CarLinkManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    @SuppressLint("MissingPermission") public final void onReceive(Context context, Intent intent) {
        SafeRunner.runQuietly(new DispatchTask(14, this, intent));
    }
}
