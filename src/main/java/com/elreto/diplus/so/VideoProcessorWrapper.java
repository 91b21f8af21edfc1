/*
 * Declares native calls around a video processor handle that createVideoProcessor returns and
 * releaseVideoProcessor frees. The class keeps no state and has no loader static block, so the
 * library must already be loaded before any call.
 */
package com.elreto.diplus.so;

import java.nio.ByteBuffer;

class VideoProcessorWrapper {
    public VideoProcessorWrapper() {
    }
    public native long createVideoProcessor(String config, int width, int height);
    public native boolean setargs(long handle, int type, String args);
    /**
     * The only call that takes no handle, so it can run before createVideoProcessor.
     */
    public native String buildargs(ByteBuffer buffer, int width, int height, double threshold, double ratio, int mode);
    public native boolean rectin(long handle, int left, int top, int right, int bottom);
    public native void releaseVideoProcessor(long handle);
    public native void setOfRoi(long handle, int left, int top, int right, int bottom);
    public native boolean setOfArgs(long handle, String name, String value);
    /**
     * Reads the frame from the given buffer and returns a double array produced by the native
     * side.
     */
    public native double[] ofProcess(long handle, ByteBuffer frameBuffer);
    public native int initSize(long handle, int width, int height, int originWidth, int originHeight, int rotation);
    public native double diff(long handle, ByteBuffer frameBuffer, int rotation);
    public native void pretsr(long handle, ByteBuffer framePixelBuffer, ByteBuffer tsrPixelBuffer);
}
