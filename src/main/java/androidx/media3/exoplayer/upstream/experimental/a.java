package androidx.media3.exoplayer.upstream.experimental;

import app.calverel.PeakBuffer;
import app.calverel.ServiceActionRunner;
import app.camera.encoder.SentryRecorder;

import com.elreto.diplus.safe.SafeRunner;

/**
 * A value read for a target, chosen by kind. Kind 1: the motion peaks the service recorded from
 * the start of the sentry recorder's current file (lastWriteMs) up to the given time in ms.
 * Kind 3: the frame renderer's presentation time for a content timestamp, slowed by its time
 * scaler's factor from the first presented frame, as drawFrame stamps the second surface.
 */
public final class a implements SafeRunner.ResultTask<Object> {
    public final Object target;
    public final long value;
    public final int kind;

    public a(Object target, long value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 3: {
                // target: the FrameRenderer, value: the content timestamp. The first timestamp
                // becomes the base and passes through unchanged.
                app.storage.TimeScaler scaler = ((app.render.FrameRenderer) target).timeScaler;
                long baseTime = scaler.baseTimestamp;
                if (baseTime == -1L) {
                    scaler.baseTimestamp = value;
                    return value;
                }
                return (value - baseTime) / scaler.factor + baseTime;
            }
            default: {
                SentryRecorder recorder = (SentryRecorder) target;
                ServiceActionRunner status = (ServiceActionRunner) recorder.statusListener;
                PeakBuffer.Bucket bucket = status.service.readPeaks(recorder.lastWriteMs, value);
                return bucket;
            }
        }
    }
}
