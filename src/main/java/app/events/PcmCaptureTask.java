package app.events;

import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.so.ai.Native;

import java.io.IOException;

import app.util.TaskLoopThread;

/**
 * Writes captured PCM into the shared memory ring and signals readers through the event fd.
 */
public final class PcmCaptureTask implements TaskLoopThread.ThrowingTask {
    public final CaptureState state;

    public PcmCaptureTask(CaptureState state) {
        this.state = state;
    }

    public void execute() {
        CaptureState target = this.state;
        // Any earlier recorder and thread are stopped before a new one is created.
        state.stop();
        // 6 is VOICE_RECOGNITION, 16 is CHANNEL_IN_MONO and 2 is ENCODING_PCM_16BIT.
        target.recorder = new AudioRecord(6, 8000, 16, 2, target.frameCount);
        target.recorder.startRecording();
        target.lastTimestamp = System.nanoTime() / 1000;
        target.framesRead = 0L;
        target.audioTimestamp = new AudioTimestamp();
        target.thread = new TaskLoopThread("PcmService", null, new PcmCaptureTask(target));
        target.thread.intervalMillis = 10;
        target.thread.start();
    }

    @Override
    public boolean run() throws IOException {
        CaptureState target = this.state;
        AudioRecord localRecorder = target.recorder;
        // The recorder can be replaced or cleared by stop() on another thread, so the local copy
        // is compared again before each step.
        boolean handled = localRecorder != null && localRecorder == target.recorder;
        if (handled != false) {
            int bytesRead;
            try {
                // 160 bytes (10 ms) are read while reading is set, for low latency; otherwise 1280
                // bytes (80 ms).
                bytesRead = localRecorder.read(target.readBuffer, 0, target.reading ? 160 : 1280);
            } catch (IllegalStateException stateException) {
                bytesRead = -1;
            }

            boolean stillRecording = (localRecorder == null || localRecorder != target.recorder || bytesRead <= 0) ? false : true;
            if (stillRecording) {
                target.framesRead += (long) (bytesRead / 2);
                int timestampState = -1;
                try {
                    timestampState = localRecorder.getTimestamp(target.audioTimestamp, AudioTimestamp.TIMEBASE_MONOTONIC);
                } catch (IllegalStateException stateException) {
                    // no-op
                }

                if (timestampState == 0) {
                    long base = target.audioTimestamp.nanoTime / 1000;
                    // The hardware time is moved forward by the frames read since framePosition:
                    // 80 frames add 10,000 µs.
                    base += (target.framesRead - target.audioTimestamp.framePosition) * 1000000L / 8000;
                    if (base - target.lastTimestamp > 2000000L) {
                        Log.d("diplus", "loss pcm: ts:" + base + " pre:" + target.lastTimestamp + " len:" + bytesRead);
                    }
                    // The timestamp never goes backwards; when the hardware value is not newer,
                    // the clock moves by the data length (2 bytes per frame).
                    if (base > target.lastTimestamp) {
                        target.lastTimestamp = base;
                    } else {
                        target.lastTimestamp += (long) bytesRead * 500000L / 8000;
                    }
                } else {
                    target.lastTimestamp += (long) bytesRead * 500000L / 8000;
                }

                boolean isActiveRecorder = localRecorder != null && localRecorder == target.recorder;
                if (isActiveRecorder != false) {
                    int slot = target.writeIndex;
                    int offset = slot * 1292;
                    target.header.rewind();
                    target.header.putLong(target.lastTimestamp).putInt(bytesRead);
                    // The payload is written before the header, so a reader that sees a new
                    // timestamp also sees its data.
                    target.memoryFile.writeBytes(target.readBuffer, 0, offset + 12, bytesRead);
                    target.memoryFile.writeBytes(target.header.array(), 0, offset, 12);
                    ParcelFileDescriptor fd = (ParcelFileDescriptor) target.sink.handle;
                    if (fd != null) {
                        Native.triggerEventFdNative(fd.getFd());
                    }
                    // The ring has 20 slots and matches ChannelTask.
                    target.writeIndex = (slot + 1) % 20;
                    return true;
                }
            }
        }

        return false;
    }

}
