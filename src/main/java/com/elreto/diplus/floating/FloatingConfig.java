/*
 * Keeps the floating window settings as a map from key to DipWindow, and a SnapshotStore persists
 * it to floating.conf in the app's files directory. apply replaces the whole map from JSON text,
 * and null or whitespace-only text yields an empty map. serialize turns the current map back into
 * JSON, and both directions use GsonFactory's shared instance. When no floating.conf exists yet,
 * the constructor copies a non-empty legacy file from the app directory into place.
 */
package com.elreto.diplus.floating;

import android.util.ArrayMap;

import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.service.MainService;

import java.io.File;
import java.lang.reflect.Type;

import app.util.AppUtils;
import app.util.SnapshotStore;

public final class FloatingConfig extends SnapshotStore {
    public static FloatingConfig instance;
    public ArrayMap<String, DipWindow> windows = new ArrayMap<>();
    /**
     * apply holds this monitor while it replaces windows.
     */
    public final Object lock = new Object();

    @Override
    public final void apply(String data) {
        synchronized (lock) {
            // The scan walks code points so a supplementary character is tested as one unit, and
            // it stops at the first non-whitespace one. For example, "\n \t" stays blank and gives
            // an empty map.
            boolean isBlank = true;
            if (data != null && !data.isEmpty()) {
                int len = data.length();
                for (int offset = 0; offset < len; ) {
                    int cp = data.codePointAt(offset);
                    if (!Character.isWhitespace(cp)) {
                        isBlank = false;
                        break;
                    }
                    offset += Character.charCount(cp);
                }
            }
            if (isBlank) {
                windows = new ArrayMap<>();
            } else {
                // Java monitors are reentrant, so taking lock a second time here does not block.
                synchronized (lock) {
                    Type mapType = new DipWindowMapTypeReference().getType();
                    // Malformed JSON makes Gson throw before the assignment, so the previous map
                    // stays in place.
                    windows = GsonFactory.getInstance().fromJson(data, mapType);
                }
            }
        }
    }

    public FloatingConfig(MainService context) {
        super(new File(context.getFilesDir(), "floating.conf").getPath());
        // The config lives in the app's files dir; copy over the legacy one if there is none yet
        final File floatingFile = new File(context.getFilesDir(), "floating.conf");
        // Migration runs only while the current file is absent, so an existing config is never
        // touched.
        if (!floatingFile.exists()) {
            String legacyFile = AppUtils.appDir + "config/floating.conf";
            final File legacy = new File(legacyFile);
            // An empty legacy file counts as missing, and nothing is copied.
            final boolean legacyExists = legacy.isFile() && legacy.length() != 0;
            if (!legacyExists) {
                return;
            }
            // The copy goes to a side file first, so a partial copy never appears under the real
            // name. Only a complete, synced copy is renamed.
            final File tmp = new File(floatingFile.getPath() + ".migrate");
            try {
                try (java.io.FileInputStream is = new java.io.FileInputStream(legacy);
                     java.io.FileOutputStream os = new java.io.FileOutputStream(tmp, false)) {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = is.read(buffer)) >= 0) {
                        if (read > 0) os.write(buffer, 0, read);
                    }
                    os.flush();
                    os.getFD().sync();
                    // The rename happens only if floating.conf still does not exist at this point.
                    if (!floatingFile.exists()) {
                        tmp.renameTo(floatingFile);
                    }
                }
            } catch (Throwable ignore) {
            } finally {
                // This runs on every path. After a successful rename tmp is gone, and otherwise
                // the leftover copy is deleted, or scheduled for deletion at exit if that fails.
                if (tmp.exists() && !tmp.delete()) tmp.deleteOnExit();
            }
        }
    }

    @Override
    public final String serialize() {
        return GsonFactory.getInstance().toJson(windows);
    }
}
