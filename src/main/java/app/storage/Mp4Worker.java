/*
 * Starts one shared CallbackThread named toMp4 on first class load, attaching its error listener
 * before start().
 */
package app.storage;

import app.util.CallbackThread;

public final class Mp4Worker {
    public static final CallbackThread mp4Thread;
    static {
        CallbackThread callbackThread = new CallbackThread("toMp4");
        callbackThread.errorListener = new androidx.media3.common.e(24);
        mp4Thread = callbackThread;
        callbackThread.start();
    }
}
