/*
 * Keeps the open floating windows keyed by string and closes them singly or all at once. The map
 * object itself is the lock, shared with WindowCreator, and each method here holds it for its
 * whole run.
 */
package com.elreto.diplus.floating;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import app.util.AppUtils;

public final class WindowRegistry {

    public final SimpleArrayMap<String, FloatingWindow> windows = new SimpleArrayMap<>();
    public FloatingConfig configStore;

    /**
     * A null path closes every window; an unknown path changes nothing.
     */
    public final void closeWindow(@Nullable String path) {
        if (path == null) {
            closeAll();
            return;
        }
        synchronized (windows) {
            // Removed before close, so the entry is gone even if close throws.
            FloatingWindow w = windows.remove(path);
            if (w != null) {
                try {
                    w.close();
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }
            }
        }
    }

    public final void closeAll() {
        synchronized (windows) {
            for (int i = 0; i < windows.size(); i++) {
                try {
                    windows.valueAt(i).close();
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }
            }
            // Cleared after the loop, so entries whose close threw are dropped as well.
            windows.clear();
        }
    }
}
