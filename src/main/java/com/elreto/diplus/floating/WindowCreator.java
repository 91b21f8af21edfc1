/*
 * Builds a floating window from a String key and a DipWindow handed in through BiConsumer.accept,
 * then records it in the shared WindowRegistry map. Construction, init and registration all run
 * while holding the lock on that map, which is the same lock WindowRegistry takes when closing, so
 * a close cannot run between creating a window and registering it.
 */
package com.elreto.diplus.floating;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import com.elreto.diplus.service.MainService;

import agent.DisplayStateProvider;

import app.util.AppUtils;

import bridge.DisplayBridge;

import java.util.function.BiConsumer;

public final class WindowCreator implements BiConsumer {
    public final WindowRegistry registry;
    public final MainService service;
    public final WindowManager windowManager;
    public final SharedPreferences preferences;
    public final DisplayBridge hostHelper;

    public WindowCreator(WindowRegistry registry, MainService service, WindowManager windowManager,
                  SharedPreferences preferences, DisplayStateProvider hostHelper) {
        this.registry = registry;
        this.service = service;
        this.windowManager = windowManager;
        this.preferences = preferences;
        this.hostHelper = hostHelper;
    }

    @Override
    public final void accept(Object o, Object o2) {
        // The casts sit outside the try, so arguments of the wrong type throw ClassCastException
        // to the caller instead of being swallowed below.
        String key = (String) o;
        DipWindow window = (DipWindow) o2;
        try {
            synchronized (registry.windows) {
                FloatingWindow floatingWindow = new FloatingWindow(null, service.callbackThread, key,
                        windowManager, preferences, window, hostHelper);
                floatingWindow.init(0, service);
                registry.windows.put(key, floatingWindow);
            }
        } catch (Throwable e) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus", "NoRet", e);
            }
        }
    }
}
