/*
 * Runnable unit that delivers one chunk of a FileChannel, described by position, length and
 * timestamp, in one of three ways chosen by mode. Mode 0 passes the chunk to every listener in a
 * list through a ChannelConsumer, and mode 1 passes it to a single listener. Any other mode reads
 * the bytes into a pooled buffer and queues them as a frame on a video slice worker. Pooled
 * buffers go back to the pool when the read fails or queuing throws. A queued frame's buffer is
 * released later by CallbackDispatcher kind 14.
 */
package app.audio;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.function.Consumer;

import app.events.SharedStream;
import app.util.ByteBufferPool;
import app.util.DeviceFeatures;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.P2000Service;

public final class ReadTask implements SafeRunner.VoidTask {

    @Override
    public final void run() throws IOException {
        int moode = mode;
        Object target = payload;
        switch (moode) {
            case 0: {
                ArrayList<SharedStream.PacketListener> listeners = (ArrayList<SharedStream.PacketListener>) target;
                FileChannel channel = this.channel;
                int chunkPosition = position;
                int chunkLength = length;
                long chunkTimestamp = timestamp;
                // One ChannelConsumer carrying the same chunk descriptors is built once and
                // applied to every listener in the list.
                Consumer<SharedStream.PacketListener> consumer = new ChannelConsumer(chunkPosition, channel, chunkTimestamp, chunkLength);
                listeners.forEach(consumer);
                return;
            }
            case 1: {
                SharedStream.PacketListener listener = (SharedStream.PacketListener) target;
                FileChannel channel = this.channel;
                int chunkPosition = position;
                int chunkLength = length;
                listener.onChunk(chunkPosition, channel, timestamp, chunkLength);
                return;
            }

            default: {
                P2000Service.VideoSliceWorker capture = (P2000Service.VideoSliceWorker) target;

                long frameTimestamp = this.timestamp;

                // The channel is positioned at the chunk's offset before reading. The offset is an
                // int widened to long, so it can never exceed Integer.MAX_VALUE.
                channel.position((long) this.position);

                P2000Service service2 = capture.service;
                ByteBufferPool byteBufferPool = service2.frameCache.bufferPool;
                int frameLength = length;
                ByteBuffer buffer = byteBufferPool.obtain(frameLength);

                // A failed read returns the buffer to the pool and queues nothing.
                if (!DeviceFeatures.readFully(this.channel, buffer)) {
                    byteBufferPool = service2.frameCache.bufferPool;
                    byteBufferPool.release(buffer);
                } else {
                    ((Buffer) buffer).limit(frameLength);

                    // If building or offering the frame throws, the buffer goes back to the pool
                    // and the throwable is rethrown to the runner.
                    try {
                        P2000Service.VideoSliceWorker.Frame frame = new P2000Service.VideoSliceWorker.Frame(frameTimestamp, buffer);

                        capture.queue.offer(frame);
                    } catch (Throwable throwable) {
                        ByteBufferPool pool = service2.frameCache.bufferPool;
                        pool.release(buffer);
                        throw throwable;
                    }
                }


                return;
            }
        }
    }


    public final FileChannel channel;
    public final int length;
    public final Object payload;
    public final int position;
    public final long timestamp;
    /**
     * Selects the delivery path in run: 0, 1, or any other value for frame reads.
     */
    public final int mode;

    public ReadTask(Object payload, FileChannel channel, int position, int length, long timestamp, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.channel = channel;
        this.position = position;
        this.length = length;
        this.timestamp = timestamp;
    }
}
