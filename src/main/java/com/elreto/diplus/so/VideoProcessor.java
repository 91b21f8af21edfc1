/*
 * Owns one native video processor through a long handle, where 0 means none. The handle-based
 * calls do nothing until createProcessor succeeds: they skip native code and return -1, a zeroed
 * 3-element array, 0.0 or false. release and finalize free the handle.
 */
package com.elreto.diplus.so;

import java.nio.ByteBuffer;

public final class VideoProcessor {
    public final VideoProcessorWrapper wrapper = new VideoProcessorWrapper();
    public long handle = 0;

    static {
        if (NativeLoader.loaded) {
            NativeLoader.loaded = false;
        }
    }

    public final boolean isInitialized() {
        return this.handle != 0;
    }

    /**
     * Any existing processor is released first so its handle is not lost, and a null config
     * becomes an empty string. The result reports whether native creation gave a nonzero handle.
     */
    public final boolean createProcessor(int width, int height, String config) {
        if (isInitialized()) release();
        if (config == null) config = "";
        this.handle = wrapper.createVideoProcessor(config, width, height);
        return isInitialized();
    }

    /**
     * Needs no handle, so it works before createProcessor.
     */
    public final String buildArgs(ByteBuffer buffer, int width, int height, double x, double y, int type) {
        return wrapper.buildargs(buffer, width, height, x, y, type);
    }

    public final int setupSize(int width, int height, int channels, int type) {
        return isInitialized() ? wrapper.initSize(handle, width, height, channels, type, 1) : -1;
    }

    public final void setArgs(int index, String value) {
        if (isInitialized()) wrapper.setargs(handle, index, value);
    }

    public final void setMode(String mode) {
        if (isInitialized()) wrapper.setOfArgs(handle, "mode", mode);
    }

    public final void setRoi(int x, int y, int width, int height) {
        if (isInitialized()) wrapper.setOfRoi(handle, x, y, width, height);
    }

    public final void prepareInput(ByteBuffer input, ByteBuffer output) {
        if (isInitialized()) wrapper.pretsr(handle, input, output);
    }

    public final double[] processFrame(ByteBuffer frame) {
        return isInitialized() ? wrapper.ofProcess(handle, frame) : new double[3];
    }

    public final double computeDiff(ByteBuffer frame, int mode) {
        return isInitialized() ? wrapper.diff(handle, frame, mode) : 0.0;
    }

    public final boolean isRectInside(int x, int y, int width, int height) {
        return isInitialized() && wrapper.rectin(handle, x, y, width, height);
    }

    public final void release() {
        if (isInitialized()) {
            // The handle is cleared before the native release, so a repeated call, including one
            // from finalize, sees 0 and does nothing.
            long prev = handle;
            handle = 0;
            wrapper.releaseVideoProcessor(prev);
        }
    }

    @Override
    public final void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
