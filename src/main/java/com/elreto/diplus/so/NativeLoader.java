package com.elreto.diplus.so;

/**
 * Loads the library once in its static block; any read or write of loaded, or a read of status,
 * triggers it.
 */
public final class NativeLoader {
    public static boolean loaded=true;
    /** 1 once libdprs is loaded (class initialisation fails otherwise). */
    public static final int status;
    static {
        System.loadLibrary("dprs");
        status = 1;
    }
}
