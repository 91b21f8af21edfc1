/*
 * Declares native calls that take a processor handle from createProcessor and expect it to stay
 * valid until releaseProcessor. The class holds no state itself, and HLevelProcessor makes sure
 * the handle is non-zero first.
 */
package com.elreto.diplus.so;

import java.nio.ByteBuffer;

class HLevelWrapper {
    public HLevelWrapper() {
    }

    public native long createProcessor(String config, int mode);
    public native int getValid(long handle);
    public native boolean check(long handle, String value);
    public native boolean setkey(long handle, ByteBuffer key, int length);
    public native int pkg(long handle, int command, int value, ByteBuffer buffer);
    public native boolean y2can(long handle, byte[] data);
    public native void releaseProcessor(long handle);
}
