package app.events;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.so.fd.EventListener;

import java.io.IOException;

import app.camera.encoder.MultiTaskRunner;
import app.util.DeviceFeatures;

/**
 * 通讯通道回调
 */
public final class ChannelTask implements SafeRunner.VoidTask, EventListener {

    public final int mode;
    public final SharedStream stream;

    public ChannelTask(SharedStream stream, int mode) {
        this.mode = mode;
        this.stream = stream;
    }

    /**
     * This is called when the event fd signals new PCM; mode 2 drains the shared ring.
     */
    @Override
    public void onEvent() {
        SharedStream target = stream;
        SafeRunner.runQuietly( new ChannelTask(target, 2));
    }

    @Override
    public void run() throws IOException {
        SharedStream target = stream;

        // Mode 0 closes the channel; any other mode reads frames.
        if (mode == 0) {
            synchronized (target.lock) {
                if (target.lock.handle != 0) {
                    SafeRunner.runQuietly(new MultiTaskRunner(target.lock, 13));
                }
            }

            if (target.channel!=null) {
                target.channel.close();
                target.channel = null;
                target.inputStream.close();
                target.inputStream = null;
                target.descriptor.close();
                target.descriptor = null;
            }
        } else {
            boolean valid;
            do {
                // A ring of 20 slots of 1292 bytes each: a 12-byte header (an 8-byte timestamp and
                // a 4-byte length) followed by up to 1280 bytes of PCM.
                int offset = target.index * 1292;
                target.buffer.clear();
                target.channel.position(offset);
                long frameTimestamp;
                int readLength;
                // A slot is taken only if its timestamp is newer than the last one and its length
                // is in 1..1280; a stale or partly written slot ends the drain.
                if (DeviceFeatures.readFully(target.channel, target.buffer)
                        && (frameTimestamp = target.buffer.getLong()) > target.lastTimestamp
                        && (readLength = target.buffer.getInt()) > 0 && readLength <= 1280) {
                    valid = true;
                    target.index = (target.index + 1) % 20;
                    target.lastTimestamp = frameTimestamp;
                    // The offset given skips the 12-byte header so the listener reads the PCM
                    // directly.
                    target.listener.onChunk(offset + 12, target.channel, frameTimestamp, readLength);
                } else {
                    valid = false;
                }
            } while (valid);
        }
    }

}
