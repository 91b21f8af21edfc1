/*
 * Carries one stream channel over a multiplexing SocketServer. Writes are queued and sent as WRTE
 * packets, reads take bytes from the input pool, and close sends a CLSE packet. The constructor
 * registers the connection in both server maps under the sink id, while close removes it only from
 * connections.
 */
package connection;

import app.events.AecBufferPool;
import transport.ConnectionSink;
import transport.Packet;
import transport.SocketServer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

public final class BufferedConnection {
    /**
     * When true, flush merges all queued output into one buffer; when false, each flush sends one
     * queued buffer.
     */
    public final boolean batched;
    public boolean closed = false;
    public final AecBufferPool inputQueue = new AecBufferPool(1);
    public final AecBufferPool outputQueue = new AecBufferPool(1);
    /**
     * flush sends nothing while this is false, so writes stay queued.
     */
    public boolean flushing = false;
    public final Sink sink;

    public BufferedConnection(boolean batched, ConnectionSink sink) {
        this.batched = batched;
        this.sink = sink;
        SocketServer server = sink.server;
        server.connections.put(sink.id, this);
        server.channels.put(sink.id, this);
    }

    public final void close() {
        if (closed) return;
        closed = true;
        inputQueue.close();
        outputQueue.close();
        try {
            // The sink is cast to ConnectionSink, and any exception from here on, including one
            // from the send, is swallowed.
            ConnectionSink concreteSink = (ConnectionSink) sink;
            SocketServer server = concreteSink.server;
            server.connections.remove(concreteSink.id);
            // 1163086915 is the "CLSE" command
            server.send(Packet.create(1163086915, concreteSink.id, concreteSink.kind, null));
        } catch (Exception ignored) { }
    }

    public final synchronized void flush() {
        // Because write calls flush after each offer, unbatched mode normally sends one buffer per
        // write, and any backlog waits for later flushes.
        if (flushing && !((LinkedBlockingDeque<ByteBuffer>) outputQueue.queue).isEmpty()) {
            ByteBuffer buffer;
            Sink currentSink = sink;
            if (batched) {
                AecBufferPool pool = outputQueue;
                int totalBytes = 0;
                for (ByteBuffer buf : (LinkedBlockingDeque<ByteBuffer>) pool.queue) { totalBytes += buf.remaining(); }
                buffer = pool.readBytes(totalBytes);
            } else {
                buffer = outputQueue.takeBuffer();
            }

            ConnectionSink concreteSink = (ConnectionSink) currentSink;
            while (buffer.hasRemaining()) {
                SocketServer server = concreteSink.server;
                // Payloads are capped at 128 bytes below maxPacketSize; for example, with
                // maxPacketSize 4096, a 10000-byte buffer goes out as 3968, 3968 and 2064 bytes.
                byte[] payload = new byte[Math.min(server.maxPacketSize - 128, buffer.remaining())];
                buffer.get(payload);
                // 1163154007 is the "WRTE" command
                server.send(Packet.create(1163154007, concreteSink.id, concreteSink.kind, payload));
            }
        }
    }

    /**
     * Copies all queued input into one new buffer of at least 1 byte. Each queued buffer is
     * advanced to its limit but left in the queue, and the result's position ends after the copied
     * bytes, so callers must flip it before reading.
     */
    public final ByteBuffer collectInput() {
        AecBufferPool pool = this.inputQueue;
        int totalBytes = 0;
        for (ByteBuffer buf : (LinkedBlockingDeque<ByteBuffer>) pool.queue) { totalBytes += buf.remaining(); }
        ByteBuffer merged = ByteBuffer.allocate(Math.max(totalBytes, 1));
        for (ByteBuffer buf : (LinkedBlockingDeque<ByteBuffer>) pool.queue) { merged.put(buf); }
        return merged;
    }

    /**
     * Fails once closed; otherwise it appends data to the output queue and tries to send at once.
     */
    public final void write(ByteBuffer data) throws IOException {
        if (closed) throw new IOException("connection is closed");
        ((LinkedBlockingDeque<ByteBuffer>) outputQueue.queue).offerLast(data);
        flush();
    }

    /**
     * Fails once closed; otherwise it delegates to the input pool's readBytes for count bytes.
     */
    public final ByteBuffer read(int count) throws IOException {
        if (closed) throw new IOException("connection is closed");
        return inputQueue.readBytes(count);
    }

    public interface Sink {
    }
}
