package com.elreto.diplus.host;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.elreto.diplus.safe.DiplusDataService;

/**
 * The link to the signed business service (the logic host's DiplusDataService): its calls run on
 * its own thread (threadHandler); remote is the live service while connected. A death of the remote
 * disconnects and releases it.
 */
public class HostDispatcher {
    private static final String TAG = "HostDispatcher";
    public final HandlerThread thread;
    public final Handler threadHandler;
    public volatile DiplusDataService remote;

    public HostDispatcher(String name) {
        thread = new HandlerThread(name);
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    public final void logWarning(String message) {
        Log.w(TAG, message);
    }

    public synchronized void connect(DiplusDataService service) {
        remote = service;
    }

    /** Forgets the remote; calls after this see no service. */
    public synchronized void disconnect() {
        remote = null;
    }

    /** Drops what was queued on the dispatcher's thread for the old remote. */
    public void release() {
        threadHandler.removeCallbacksAndMessages(null);
    }

    public final void quit() {
        release();
        thread.quitSafely();
    }
}
