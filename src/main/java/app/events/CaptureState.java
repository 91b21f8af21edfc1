/*
 * Holds the shared state of PCM capture: the recorder, the capture thread, the ring write index,
 * timestamps, and the memory file and event queue that PcmCaptureTask writes into. stop() tears
 * capture down.
 */
package app.events;

import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.os.MemoryFile;

import com.elreto.diplus.safe.SafeRunner;

import java.nio.ByteBuffer;

import app.util.EventQueue;
import app.util.TaskLoopThread;

public final class CaptureState {
    /**
     * 1280 bytes is the largest single read. The 12-byte header holds a long timestamp and an int
     * length, giving the 1292-byte slots that ChannelTask reads.
     */
    public final byte[] readBuffer = new byte[1280];
    public final ByteBuffer header = ByteBuffer.allocate(12);
    public final AecBufferPool bufferPool = new AecBufferPool(0);
    public TaskLoopThread thread;
    public EventQueue sink;
    public MemoryFile memoryFile;
    public int frameCount;
    public AudioTimestamp audioTimestamp;
    public long lastTimestamp;
    public long framesRead;
    public int writeIndex;
    public volatile AudioRecord recorder;
    public volatile boolean reading;

    public synchronized void stop() {
        reading = false;
        bufferPool.releaseEffect();
        // The recorder field is cleared before the thread shuts down, so the capture loop's
        // identity checks fail and it stops writing.
        AudioRecord recordToRelease = this.recorder;
        this.recorder = null;
        if (recordToRelease != null) {
            SafeRunner.runQuietly(new androidx.camera.camera2.internal.compat.workaround.a(recordToRelease, 19));
        }

        TaskLoopThread previousThread = this.thread;
        if (previousThread != null) {
            previousThread.shutdown();
            this.thread = null;
        }
    }
}
