/*
 * Declares JNI entry points for an object detector and an event-fd listener, and wraps detector
 * setup in init. init stores the long returned by nativeInit in handle, and nativeProcess and
 * nativeRelease take such a handle. handle is left unchanged when the file check skips setup.
 */
package com.elreto.diplus.so.ai;

import android.util.Log;

import com.elreto.diplus.so.fd.EventListener;

import java.io.File;
import java.nio.ByteBuffer;

import com.elreto.diplus.so.NativeLoader;

import app.util.DeviceFeatures;

public class Native {
    public long handle = 0;

    public static native int createEventFdNative();

    public static native void fdDestroy(long handle);

    public static native long fdInit(int fd, EventListener listener);

    public static native void fdStart(long handle);

    public static native String getdgs();

    public static native long nativeInit(String modelPath, String labelPath, int threads, String powerMode, int width, int height, float[] mean, float[] std, float threshold);

    public static native DetectorResult[] nativeProcess(long handle, ByteBuffer frame);

    public static native boolean nativeRelease(long handle);

    public static native void triggerEventFdNative(int fd);

    // Touching the loader makes sure the native library is loaded first.
    static {
        int status = NativeLoader.status;
    }

    /**
     * Both files must pass DeviceFeatures.isReadableFile before native code runs, and a null path
     * reaches that check as a null File. The power mode is always LITE_POWER_HIGH, and success
     * means a nonzero handle.
     */
    public final boolean init(String modelPath, String labelPath, int threads, int width, int height, float[] mean, float[] std, float threshold) {
        File modelFile = modelPath == null ? null : new File(modelPath);
        File labelFile = labelPath != null ? new File(labelPath) : null;
        if (!DeviceFeatures.isReadableFile(modelFile) || !DeviceFeatures.isReadableFile(labelFile)) {
            Log.w("DiPlusAi", "\u8df3\u8fc7AI\u521d\u59cb\u5316\uff0c\u6a21\u578b\u6216\u6807\u7b7e\u7f3a\u5931\u3001\u4e3a\u7a7a\u6216\u4e0d\u53ef\u8bfb: " + modelPath + ", " + labelPath);
            return false;
        }
        this.handle = nativeInit(modelPath, labelPath, threads, "LITE_POWER_HIGH", width, height, mean, std, threshold);
        return this.handle != 0;
    }

}
