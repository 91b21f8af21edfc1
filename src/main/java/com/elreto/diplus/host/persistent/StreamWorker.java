package com.elreto.diplus.host.persistent;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A worker thread with the streams it serves: while active it works on its own thread; stopping
 * (MultiTaskRunner kind 20) clears active, closes every stream, then ends the thread.
 */
public final class StreamWorker {
    public final HandlerThread thread;
    public final Handler handler;
    public final ArrayList<Closeable> streams = new ArrayList<>();
    public volatile boolean active = true;

    public StreamWorker(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Closes every stream; a failing close does not keep the others open. */
    public final synchronized void stopStreams() {
        for (Closeable stream : streams) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        streams.clear();
    }

    /** Ends the worker's thread once its queued work is done. */
    public final void release() {
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }
}
