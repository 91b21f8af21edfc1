/*
 * Declares native methods that take strings, an int or a ContentResolver and return strings or
 * ints. The class holds no state and has no loader static block, so the library must already be
 * loaded by another class before these are called, or they throw UnsatisfiedLinkError.
 */
package com.elreto.diplus.so;

import android.content.ContentResolver;

class VanS {


    public VanS() {
    }

    public native String getvin();

    public native String getban2();

    public native String getsim();

    public native int ban2(String first, String second, String third, String fourth, String fifth);

    public native int run(String first, String second, String third, String fourth, boolean enabled);

    public native int kpu(int value);
    public native int tq(String name, ContentResolver contentResolver, String value);
}
