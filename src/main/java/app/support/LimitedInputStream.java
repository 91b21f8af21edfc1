/*
 * Wraps a data stream so that no more than the remaining count of bytes can be read or skipped
 * from it. Each read and skip counts down the public remaining field, and once that reaches zero,
 * reads report end of stream without touching the wrapped stream.
 */
package app.support;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class LimitedInputStream extends FilterInputStream
{
    @Override
    public final int available() {
        // Reports the byte budget left, not what the wrapped stream has buffered.
        return this.remaining;
    }
    
    @Override
    public final int read() throws IOException {
        final int remaining = this.remaining;
        if (remaining == 0) {
            return -1;
        }
        final int read = super.read();
        if (read >= 0) {
            this.remaining = remaining - 1;
        }
        return read;
    }
    
    @Override
    public final int read(final byte[] array, final int n, final int n2) throws IOException {
        final int remaining = this.remaining;
        if (remaining == 0) {
            return -1;
        }
        // The request is clamped to the budget: with remaining 5, read(buf, 0, 8) asks for at most
        // 5 bytes, and once those 5 arrive the next call returns -1.
        final int read = this.in.read(array, n, Math.min(remaining, n2));
        if (read > 0) {
            this.remaining -= read;
        }
        return read;
    }
    
    @Override
    public final long skip(final long n) throws IOException {
        final long skipped = this.in.skip(Math.min(this.remaining, n));
        if (skipped > 0) {
            // The request was clamped to remaining, so a skip that honours its request returns a
            // count that fits in an int.
            this.remaining -= (int) skipped;
        }
        return skipped;
    }
    
    public LimitedInputStream(final DataInputStream dataInputStream, final int remaining) {
        super(dataInputStream);
        this.remaining = remaining;
    }
    
    public int remaining;
}
