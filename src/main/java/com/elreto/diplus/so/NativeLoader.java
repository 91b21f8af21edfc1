package com.elreto.diplus.so;

/**
 * Loads the library once in its static block; any read or write of loaded triggers it.
 */
public final class NativeLoader {
    public static boolean loaded=true;
    static {
        System.loadLibrary("dprs");
    }
}
