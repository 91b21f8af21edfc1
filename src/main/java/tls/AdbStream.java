package tls;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;

/** One stream of an ADB connection (e.g. "shell:cmd"): the data the device writes, in order. */
public final class AdbStream implements AutoCloseable {
    private static final byte[] END = new byte[0];

    public final AdbConnection connection;
    public final int localId;
    public volatile int remoteId;
    public volatile boolean closed;
    private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();

    AdbStream(AdbConnection connection, int localId) {
        this.connection = connection;
        this.localId = localId;
    }

    void deliver(byte[] data) {
        incoming.add(data);
    }

    /** The device closed the stream: closed once what it wrote before has been read. */
    void remoteClosed() {
        incoming.add(END);
    }

    /** The next chunk the device wrote; an IOException once the stream has ended. */
    public byte[] read() throws IOException {
        byte[] data;
        try {
            data = incoming.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
        if (data == END) {
            closed = true;
            incoming.add(END);
            throw new IOException("stream closed");
        }
        return data;
    }

    public void write(byte[] data) throws IOException {
        if (closed) throw new IOException("stream closed");
        connection.send(AdbMessages.CMD_WRTE, localId, remoteId, data);
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            try {
                connection.send(AdbMessages.CMD_CLSE, localId, remoteId, null);
            } catch (IOException ignored) {
            }
        }
        incoming.add(END);
        connection.forget(this);
    }
}
