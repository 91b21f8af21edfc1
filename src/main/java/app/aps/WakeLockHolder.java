package app.aps;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the CPU awake while sentry waits to put the car to sleep (stallSleep); the owner acquires and releases it. */
public final class WakeLockHolder {
    public final PowerManager.WakeLock wakeLock;

    public WakeLockHolder(Context context) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "diplus:sentry");
        wakeLock.setReferenceCounted(false);
    }
}
