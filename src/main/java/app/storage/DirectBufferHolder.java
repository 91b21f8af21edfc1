package app.storage;

import java.nio.ByteBuffer;

/**
 * Pairs a direct buffer with a separately tracked length that starts at 0 and is not tied to the
 * buffer position or limit.
 */
public final class DirectBufferHolder {
    public final ByteBuffer buffer;
    public long length = 0;
    /** Timestamp of the frame the buffer holds now. */
    public long timestamp;

    public DirectBufferHolder(int size) {
        this.buffer = ByteBuffer.allocateDirect(size);
    }
}
