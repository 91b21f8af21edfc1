/*
 * Routes each object it is given by kind. Kind 0 passes an encoded frame to the recorder's
 * releaseFrame. Any other kind copies a raw frame into the recorder's frame exchange, where the
 * processing loop picks it up.
 */
package app.camera.encoder;

import app.storage.DirectBufferHolder;
import app.util.FrameExchange;

import com.elreto.media.EncodedBufferManager;

import java.nio.Buffer;
import java.util.function.Consumer;

public final class FrameConsumer implements Consumer {
    public final int kind;
    public final SentryRecorder recorder;

    public FrameConsumer(SentryRecorder recorder, int kind) {
        this.kind = kind;
        this.recorder = recorder;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.recorder.releaseFrame((EncodedBufferManager.Frame) obj);
                return;
            default:
                DirectBufferHolder frame = (DirectBufferHolder) obj;
                SentryRecorder js = this.recorder;
                FrameExchange fb = js.frameBuffer;
                // A null exchange or a null slot drops the frame. Otherwise the slot is rewound to
                // 0 and filled from a read-only view, which leaves the source's position
                // untouched. It is then flipped for reading before release.
                DirectBufferHolder of = fb == null ? null : fb.obtainFrame(frame.timestamp);
                if (of != null) {
                    ((Buffer) of.buffer).position(0);
                    of.buffer.put(frame.buffer.asReadOnlyBuffer());
                    ((Buffer) of.buffer).flip();
                    js.frameBuffer.release();
                    return;
                }
                return;
        }
    }
}
