/*
 * Wraps a single native object, created once for the process-wide INSTANCE, that can place a view
 * on a given display. It also lists display ids and looks up displays by id. The static block
 * initialises NativeLoader, so the library is loaded before init runs. Each public method first
 * checks isReady and turns native exceptions into false, an empty array or null, so callers never
 * see a throw. finalize releases the native object and resets the handle to 0.
 */
package com.elreto.diplus.so;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;



public class Dipn {
    static {
        // Reading the loader field makes sure the native library is loaded first.
        int loaderStatus = NativeLoader.status;
    }

    public static final Dipn INSTANCE = new Dipn();
    /**
     * A value of 0 means there is no native object; the constructor sets it and finalize clears
     * it.
     */
    public long nativeHandle = 0;

    public static Dipn getInstance() {
        return INSTANCE;
    }

    public Dipn() {
        // init runs only while the handle is still 0, under the instance lock.
        synchronized (this) {
            if (nativeHandle == 0) {
                nativeHandle = init();
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            // The handle is checked again inside the lock so release cannot run twice on the same
            // handle.
            if (nativeHandle != 0) {
                synchronized (this) {
                    if (nativeHandle != 0) {
                        release(nativeHandle);
                        nativeHandle = 0;
                    }
                }
            }
        } finally {
            super.finalize();
        }
    }

    private native long init();
    private native void release(long handle);
    private native boolean isInited(long handle);
    private native boolean add(long handle, View view,
                               ViewGroup.LayoutParams layoutParams,
                               Display display,
                               Window window,
                               int isShared);
    private native int[] dids(long handle);
    private native Display rd(long handle, int displayId);

    public final boolean addToDisplay(View view,
                                           WindowManager.LayoutParams layoutParams,
                                           Display display, int isShared) {
        // Returns false both when the native object is not ready and when the native call throws.
        // The Window argument is always passed as null.
        if (!this.isReady()) {
            return false;
        }
        try {
            return add(nativeHandle, view, layoutParams, display, null, isShared);
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean isReady() {
        // A non-zero handle is not enough: the native side must also report that it has been
        // initialised.
        if (nativeHandle == 0) return false;
        return isInited(nativeHandle);
    }

    /**
     * Always returns an array and never null: it is empty when the object is not ready, when the
     * native call returns null or when the call throws.
     */
    public final int[] getDisplayIds() {
        if (!this.isReady()) {
            return new int[0];
        }
        try {
            int[] ids = dids(nativeHandle);
            return ids != null ? ids : new int[0];
        } catch (Exception e) {
            return new int[0];
        }
    }

    /**
     * Returns null both when the object is not ready and when the lookup throws, so a null result
     * does not tell these cases apart.
     */
    public final Display getDisplay(int displayId) {
        if (!this.isReady()) {
            return null;
        }
        try {
            return rd(nativeHandle, displayId);
        } catch (Exception e) {
            return null;
        }
    }
}
