/*
 * Offers static short-named entry points that forward to private natives. Some of them swap
 * argument order or fill in fixed type values, so the public signature does not match the native
 * one. The static block writes NativeLoader.loaded, which initialises that class and loads the
 * library before any native is called.
 */
package com.elreto.diplus.so;

import android.content.Context;
import android.hardware.bydauto.bigdata.AbsBYDAutoBigDataListener;

import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.service.ServiceContext;

public final class N3 {
    static {
        // Touching NativeLoader loads the native library.
        NativeLoader.loaded = false;
    }
    private static native long n8(Context context, String sessionId, int options);
    private static native long n0(Context context, String reason, int type, int flags);
    private static native int[] n11(long handle);
    private static native int n12(long handle);
    private static native byte[] n10(long sessionId, boolean payload);
    private static native int[] n3(long handle, Object request);
    private static native int n1(long handle);
    private static native int n5(long handle);
    private static native byte[] n9(long sessionId, boolean payload);
    private static native int n6(long diagnosticsSessionId, int power);
    private static native int n7(long handle, Object listener);
    private static native int n2(long handle, Object listener);
    private static native int[] n4(long handle, byte[] payload);

    public static void m(long sessionId, AbsBYDAutoBigDataListener absBYDAutoBigDataListener) {
        // The native int result is dropped.
        n7(sessionId, absBYDAutoBigDataListener);
    }

    public static byte[] b(long sessionId, boolean payload) {
        return n9(sessionId, payload);
    }

    public static byte[] c(long sessionId, boolean payload) {
        return n10(sessionId, payload);
    }

    public static long d(ControlContext context, int i, String name) {
        // name and i are passed to n8 in the opposite order from this method's parameters.
        return n8(context, name, i);
    }

    public static long e(ControlContext context, int i, String name) {
        // e, f and g all go to n0 and differ only in the fixed type value: e passes 0 with the
        // caller's flags, f passes 3 with flags 0, and g passes 1 with the caller's flags.
        return n0(context, name, 0, i);
    }

    public static long f(ControlContext context, String name) {
        return n0(context, name, 3, 0);
    }

    public static long g(ServiceContext context, int i, String name) {
        return n0((Context) context, name, 1, i);
    }

    public static int[] h(long sessionId, Object faultCodeRequest) {
        return n3(sessionId, faultCodeRequest);
    }

    public static int[] i(long diagnosticsSessionId, byte[] power) {
        return n4(diagnosticsSessionId, power);
    }

    public static void j(int option, long registerResult) {
        // The arguments are swapped: registerResult goes first and option second. The native
        // result is dropped.
        n6(registerResult, option);
    }

    public static void k(long handle) {
        // Any non-zero native status ends in an IllegalStateException with a fixed message; zero
        // returns normally.
        if (n12(handle) != 0) {
            throw new IllegalStateException("\u8f66\u8f86\u8bca\u65ad\u80fd\u529b\u4e0d\u53ef\u7528");
        }
    }

    public static int[] l(long sessionId) {
        return n11(sessionId);
    }

    public static void a(long registration, AbsBYDAutoBigDataListener absBYDAutoBigDataListener) {
        n2(registration, absBYDAutoBigDataListener);
    }
}
