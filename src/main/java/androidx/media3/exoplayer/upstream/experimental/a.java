package androidx.media3.exoplayer.upstream.experimental;

import app.calverel.PeakBuffer;
import app.calverel.ServiceActionRunner;
import app.camera.encoder.SentryRecorder;

import com.elreto.diplus.safe.SafeRunner;

/**
 * A value read for a target, chosen by kind. Kind 1: the motion peaks the service recorded from
 * the start of the sentry recorder's current file (lastWriteMs) up to the given time in ms.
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
            default: {
                SentryRecorder recorder = (SentryRecorder) target;
                ServiceActionRunner status = (ServiceActionRunner) recorder.statusListener;
                PeakBuffer.Bucket bucket = status.service.readPeaks(recorder.lastWriteMs, value);
                return bucket;
            }
        }
    }
}
