/*
 * Owns at most one native processor handle and reaches it only through HLevelWrapper. When the
 * handle is 0, every operation does nothing and returns 0 or false instead of calling native code.
 * release clears the field before the native release, so a second release or the later finalize
 * call does nothing. The static block touches NativeLoader.loaded, which initialises NativeLoader
 * and loads the library.
 */
package com.elreto.diplus.so;

import java.nio.ByteBuffer;

public final class HLevelProcessor {
    public final HLevelWrapper wrapper = new HLevelWrapper();
    /**
     * Zero means inactive; a non-zero value is assigned by createProcessor.
     */
    public long processorHandle = 0;

    static {
        if(NativeLoader.loaded) {
            NativeLoader.loaded=false;
        }
    }

    /**
     * When a processor already exists, the call only runs the native check against extraData and
     * ignores requestType. Otherwise it creates a processor and returns whether a non-zero handle
     * came back. A null extraData is sent as an empty string.
     */
    public final boolean initProcessor(int requestType, String extraData) {

        String safeExtra = (extraData != null) ? extraData : "";

        if (this.isActive()) {
            return wrapper.check(processorHandle, safeExtra);
        }

        if (this.isActive()) {
            release();
        }

        processorHandle = wrapper.createProcessor(safeExtra, requestType);
        return this.isActive();
    }

    public final int getValidity() {
        if (this.isActive()) {
            return wrapper.getValid(processorHandle);
        }
        return 0;
    }

    public final int packData(int value, ByteBuffer buffer) {
        if (this.isActive()) {
            // Every call sends the same command value, 0x5E, together with the caller's value and
            // buffer.
            return wrapper.pkg(processorHandle, 0x5E, value, buffer);
        }
        return 0;
    }

    public final void setKey(ByteBuffer buffer, int length) {
        if (this.isActive()) {
            wrapper.setkey(processorHandle, buffer, length);
        }
    }

    public final boolean checkSignature(byte[] key) {
        if (this.isActive()) {
            return wrapper.y2can(processorHandle, key);
        }
        return false;
    }

    public final void release() {
        if (this.isActive()) {
            long handle = processorHandle;
            // The field is reset before the native call, so the handle is released once even if
            // release is called again.
            processorHandle = 0;
            wrapper.releaseProcessor(handle);
        }
    }

    public final boolean isActive() {
        return processorHandle != 0;
    }



    @Override
    public final void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
