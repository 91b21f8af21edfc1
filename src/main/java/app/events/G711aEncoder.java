/*
 * Starts G.711 A-law capture. start() ends any running session, creates a source from
 * AudioSource.factory, sizes a direct input buffer to the source's buffer size and the output
 * buffer to half of that, then starts the source and a TaskLoopThread running G711aEncodeWorker,
 * which reads these fields.
 */
package app.events;

import java.nio.ByteBuffer;

import app.stream.EncodedSink;
import app.util.TaskLoopThread;

public final class G711aEncoder {
    public final EncodedSink host;
    public AudioSource.Source source;
    public TaskLoopThread thread;
    public long lastTimestamp;
    public boolean running;
    public int chunkSize;
    public ByteBuffer inputBuffer, outputBuffer;

    public G711aEncoder(androidx.camera.camera2.internal.compat.workaround.a host) {
        this.host = host;
    }

    public void start() {
        // On restart, running is cleared first so the worker loop ends, and the old source is
        // released before new buffers replace the old ones.
        if (this.running) {
            this.running = false;
            if (this.thread != null) {
                this.thread.shutdown();
            }
            this.source.release();

            this.outputBuffer = null;
            this.inputBuffer = null;
        }
        // Set before the thread starts, because the worker's run() returns this flag.
        this.running = true;
        this.source = AudioSource.factory.createSource();
        this.chunkSize = this.source.getBufferSize();
        this.inputBuffer = ByteBuffer.allocateDirect(this.chunkSize);
        // G711A 把 16 位采样压成 8 位，所以输出是输入的一半
        this.outputBuffer = ByteBuffer.allocateDirect(this.chunkSize / 2);
        this.source.start();
        // 创建编码线程
        this.thread = new TaskLoopThread("g711a", null, new G711aEncodeWorker(this));
        this.thread.start();
    }

}
