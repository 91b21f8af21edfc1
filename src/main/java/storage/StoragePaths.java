package storage;

import android.content.Context;

/** Paths of the app's own storage for the user it runs as. */
public final class StoragePaths {
    private StoragePaths() {
    }

    /** The app's data folder for this user (e.g. /data/user/0/com.elreto.diplus). */
    public static String userPath(Context context) {
        return context.getApplicationInfo().dataDir;
    }
}
