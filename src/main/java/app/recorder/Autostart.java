package app.recorder;

import android.content.Context;

/**
 * Whether the user has allowed the service to start itself (at boot or after being killed). Reads
 * the flag NaviActivity.saveAutoEnabled stores; without it the service stops instead of
 * restarting.
 */
public final class Autostart {
    private Autostart() {
    }

    public static boolean isAllowed(Context context) {
        if (context == null) {
            return false;
        }
        // Mode 4 (multi-process), as the writer uses, so a write from another process is seen.
        return context.getSharedPreferences("adb_bootstrap", 4).getBoolean("auto_enabled_v2", false);
    }
}
