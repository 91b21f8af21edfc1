/*
 * Buffers encoded video frames between a producer and a consumer, with all methods synchronized on
 * the queue. Frames are dropped rather than allowed to build latency: the whole buffer is cleared
 * when it would exceed 8 frames or 4 MiB, or when its oldest frame is older than 200 ms. After any
 * clear, delta frames are discarded until the next key frame arrives.
 */
package com.elreto.diplus.display.instrument;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

public final class FrameQueue {
    private static final int MAX_BUFFERED_FRAMES = 8;
    private static final int MAX_BUFFERED_BYTES = 4 * 1024 * 1024;

    public final ArrayDeque<Frame> frames = new ArrayDeque<>();
    public boolean needKeyFrame = true;
    public int bufferedBytes;
    public boolean closed;
    public int frameCount;

    public final synchronized void enqueueFrame(byte[] bytes, long presentationTime, boolean keyFrame, long nowMsNanos) {
        if (closed) return;
        if (bytes.length == 0 || bytes.length > 2 * 1024 * 1024)
            throw new IllegalArgumentException("视频帧长度不合法");
        // The counter also counts frames that are dropped below, because it is bumped before the
        // overflow, stale and key-frame checks.
        frameCount++;
        // Clearing happens before the new frame is added. For example, with 8 frames buffered, a
        // new key frame starts a fresh buffer of one, while a new delta frame is also discarded
        // because needKeyFrame is now true.
        if (frames.size() >= MAX_BUFFERED_FRAMES || bufferedBytes + bytes.length > MAX_BUFFERED_BYTES)
            clearFrames();
        // Age is measured in nanoseconds, against the captureTime stored when the oldest frame was
        // enqueued.
        boolean stale = !frames.isEmpty()
                && nowMsNanos - frames.peekFirst().captureTime > TimeUnit.MILLISECONDS.toNanos(200);
        if (stale) clearFrames();
        if (needKeyFrame && !keyFrame) return;
        if (keyFrame) needKeyFrame = false;
        frames.addLast(new Frame(bytes, presentationTime, nowMsNanos, keyFrame));
        bufferedBytes += bytes.length;
        notifyAll();
    }

    /**
     * Returns null at once when the queue is empty; this method does not block.
     */
    public final synchronized Frame pollFrame(long timeoutMs) {
        boolean stale = !frames.isEmpty()
                && timeoutMs - frames.peekFirst().captureTime > TimeUnit.MILLISECONDS.toNanos(200);
        if (stale) clearFrames();
        Frame frame = frames.pollFirst();
        if (frame != null) bufferedBytes -= frame.data.length;
        return frame;
    }

    public final synchronized void close() {
        // Setting closed makes later enqueueFrame calls return silently, and notifyAll wakes any
        // thread waiting on this monitor.
        closed = true;
        clearFrames();
        notifyAll();
    }

    public final synchronized void clearFrames() {
        frames.clear();
        bufferedBytes = 0;
        needKeyFrame = true;
    }

    public static final class Frame {
        public final byte[] data;
        public final long presentationTime;
        public final long captureTime;
        public final boolean keyFrame;

        public Frame(byte[] bytes, long time, long capture, boolean key) {
            data = bytes;
            presentationTime = time;
            captureTime = capture;
            keyFrame = key;
        }
    }
}
