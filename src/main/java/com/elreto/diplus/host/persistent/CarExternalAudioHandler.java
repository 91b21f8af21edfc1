/*
 * Acts as the invocation handler behind a dynamic proxy: toString, equals and hashCode get
 * identity-based answers, a call named onCarExternalAudioReady posts the stored callback to the
 * main handler, and every other method returns null.
 */
package com.elreto.diplus.host.persistent;

import android.os.Handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class CarExternalAudioHandler
        implements InvocationHandler {
    public final Handler mainHandler;
    public final Runnable callback;

    public CarExternalAudioHandler(Handler mainHandler, final Runnable callback) {
        this.mainHandler = mainHandler;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "toString":
                return "DiPlusCarExternalAudioCallback";
            case "equals":
                // Comparing by identity keeps equals consistent with the identityHashCode answer
                // below.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "onCarExternalAudioReady":
                // Posting runs the callback on the handler's thread, whatever thread invoked the
                // proxy.
                mainHandler.post(callback);
                return null;
            default:
                return null;
        }
    }
}
