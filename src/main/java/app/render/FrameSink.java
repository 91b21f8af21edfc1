package app.render;

import app.storage.DirectBufferHolder;

/** Where a camera's frames are drawn and read back from, one RGB frame at a time. */
public interface FrameSink {
    /** Waits for the next read-back frame; null when none is ready. */
    DirectBufferHolder takeFrame() throws InterruptedException;

    void release();
}
