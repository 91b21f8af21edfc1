/*
 * Replays the encoded GOPs held in the recorder's ring buffer into its frame queue. run walks the
 * GOPs under the ring buffer's lock and skips any that end before the recorder's lastPtsUs. For
 * each remaining GOP, it sends a changed config frame, retimed to the GOP start, and then the
 * GOP's frames through feedSample. feedSample records the first track-0 pts in the shared
 * ptsLimits array, drops earlier track-1 samples, and takes a reference on each frame it enqueues.
 */
package app.camera.encoder;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.EncodedBufferManager;

import java.util.Iterator;

/**
 * GOP 刷新任务：将环形缓冲区内容重放到帧队列。
 */
public final class GopFlushTask implements SafeRunner.VoidTask {
    public final long[] ptsLimits;
    public final SentryRecorder recorder;

    public GopFlushTask(SentryRecorder recorder, long[] ptsLimits) {
        this.recorder = recorder;
        this.ptsLimits = ptsLimits;
    }

    /**
     * While ptsLimits[0] is still Long.MAX_VALUE, every track-1 sample is dropped, because any pts
     * is below it. For example, with a limit of 1000, a track-1 sample at 900 is dropped and one
     * at 1000 is kept. Other track indexes always pass.
     */
    public final void feedSample(Object o) {
        EncodedBufferManager.Frame frame = (EncodedBufferManager.Frame) o;
        SentryRecorder owner = this.recorder;
        int track = frame.trackIndex;
        if (track == 0) {
            // Only the first track-0 frame sets the limit, so later video frames never move it.
            if (this.ptsLimits[0] == Long.MAX_VALUE) {
                this.ptsLimits[0] = frame.info.presentationTimeUs;
            }
        } else if (track == 1 && frame.info.presentationTimeUs < this.ptsLimits[0]) {
            // 丢弃早于轨道 0 首帧的轨道 1 样本
            return;
        }
        // The reference count goes up before the frame is enqueued, so the consumer owns a
        // reference as soon as it can take the frame.
        frame.refCount.incrementAndGet();
        owner.frameQueue.enqueue(frame);
    }

    @Override
    public final void run() {
        SentryRecorder owner = this.recorder;
        long[] limits = this.ptsLimits;
        EncodedBufferManager ringBuffer = owner.bufferManager;
        long lastFlushPtsUs = owner.lastPtsUs;
        // The feeder shares the same ptsLimits array, so a limit it records is visible through
        // this task's array as well.
        GopFlushTask feeder = new GopFlushTask(owner, limits);
        // Holding the ring buffer's monitor keeps the GOP list and lastFrame fixed for the whole
        // replay.
        synchronized (ringBuffer) {
            if (ringBuffer.gops.size() > 0) {
                EncodedBufferManager.Frame lastConfig = null;

                for (EncodedBufferManager.GOP gop : ringBuffer.gops) {
                    // A GOP that ends before the last flushed pts is skipped. For example, with
                    // lastPtsUs 5000, a GOP ending at 4999 is skipped and one ending at 5000 is
                    // replayed.
                    if (gop.endPtsU >= lastFlushPtsUs) {
                        // A config frame is sent only when it differs by identity from the last
                        // one sent, so GOPs that share a config emit it once. It is retimed to the
                        // GOP's start pts so it does not precede the GOP's frames.
                        if (EncodedBufferManager.GOP.getConfigFrame(gop) != null && EncodedBufferManager.GOP.getConfigFrame(gop) != lastConfig) {
                            lastConfig = EncodedBufferManager.GOP.getConfigFrame(gop);
                            EncodedBufferManager.Frame config = EncodedBufferManager.GOP.getConfigFrame(gop);
                            feeder.feedSample(EncodedBufferManager.withPts(config, gop.startPtsU));
                        }

                        Iterator<EncodedBufferManager.Frame> it = gop.iterator();
                        while (it.hasNext()) {
                            feeder.feedSample(it.next());
                        }
                    }
                }

                // When no replayed GOP carried a config frame, the ring buffer's last frame is
                // sent on its own. This also happens when every GOP was skipped, provided the list
                // was not empty.
                if (lastConfig == null && ringBuffer.lastFrame != null) {
                    feeder.feedSample(ringBuffer.lastFrame);
                }
            }
        }
    }
}
