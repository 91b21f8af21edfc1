package app.camera.encoder;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.EncodedBufferManager;

/**
 * Queues the cached GOPs of a sentry recorder for its writer, so a new event file starts with
 * the seconds before the event: each GOP's config frame (stamped with the GOP start) and then its
 * frames, for every GOP that starts before endPtsUs[0] (Long.MAX_VALUE: all of them).
 */
public final class CacheFlushTask implements SafeRunner.VoidTask {
    public final SentryRecorder recorder;
    public final long[] endPtsUs;

    public CacheFlushTask(SentryRecorder recorder, long[] endPtsUs) {
        this.recorder = recorder;
        this.endPtsUs = endPtsUs;
    }

    @Override
    public final void run() {
        EncodedBufferManager bufferManager = recorder.bufferManager;
        synchronized (bufferManager) {
            for (EncodedBufferManager.GOP gop : bufferManager.gops) {
                if (gop.startPtsU >= endPtsUs[0]) {
                    break;
                }
                EncodedBufferManager.Frame config = EncodedBufferManager.GOP.getConfigFrame(gop);
                if (config != null) {
                    EncodedBufferManager.Frame stamped = EncodedBufferManager.withPts(config, gop.startPtsU);
                    stamped.trackIndex = 0;
                    stamped.refCount.incrementAndGet();
                    recorder.frameQueue.enqueue(stamped);
                }
                for (EncodedBufferManager.Frame frame : gop) {
                    // The writer drops this reference once the frame is written.
                    frame.refCount.incrementAndGet();
                    recorder.frameQueue.enqueue(frame);
                }
            }
        }
    }
}
