package androidx.media3.exoplayer.analytics;

import android.media.MediaCodec;

import app.camera.encoder.Mp4Recorder;
import app.camera.encoder.SentryRecorder;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.EncodedBufferManager;

import java.nio.ByteBuffer;

/**
 * Queues one copied encoded sample for a writer thread, chosen by kind: 1 the Mp4Recorder's
 * queue (bufferPool2), 2 the sentry recorder's low-rate GopWriter queue (gopQueue).
 */
public final class g implements SafeRunner.VoidTask {
    public final Object target;
    public final ByteBuffer buffer;
    public final MediaCodec.BufferInfo info;
    public final int trackIndex;
    public final int kind;

    public g(Object target, ByteBuffer buffer, MediaCodec.BufferInfo info, int trackIndex, int kind) {
        this.target = target;
        this.buffer = buffer;
        this.info = info;
        this.trackIndex = trackIndex;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EncodedBufferManager.Frame frame = new EncodedBufferManager.Frame();
        frame.trackIndex = trackIndex;
        frame.info = info;
        frame.buffer = buffer;
        switch (kind) {
            case 1:
                // Blocks while the writer's queue is full.
                ((Mp4Recorder) target).bufferPool2.enqueue(frame);
                return;
            default:
                ((SentryRecorder.GopWriter) target).gopQueue.enqueue(frame);
                return;
        }
    }
}
