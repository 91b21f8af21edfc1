/*
 * Buffers byte writes for one file in a 1 MiB direct buffer and writes to the file's channel only
 * in prefixes that end on a multiple of 4096 bytes. The unaligned tail stays buffered. write
 * copies incoming buffers in until the total pending reaches the buffer size or the threshold set
 * by markForceFlush. writeAligned then moves the aligned prefix out, either from the buffer alone
 * or as a gather write of the buffer plus slices of the incoming data. Any failed write marks the
 * writer broken, after which checkOpen rejects calls. close writes the remaining tail unaligned
 * and releases the channel and stream.
 */
package app.peltezo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class AlignedFileWriter {
    private static final int BUFFER_SIZE = 1024 * 1024;
    private static final int DIRECT_IO_ALIGNMENT = 4096;

    public final String key;

    public FileOutputStream stream;
    public FileChannel channel;
    public ByteBuffer buffer;
    /**
     * Pending byte count that, once a write reaches it, forces an aligned flush before the buffer
     * is full; -1 means no threshold is set.
     */
    public int forceFlushPosition = -1;
    /**
     * Set when a write fails; checkOpen then throws on every call, and close skips writing the
     * buffered tail.
     */
    public boolean broken;

    public AlignedFileWriter(String key, String path) throws FileNotFoundException {
        this.key = key;
        // Opening with append false truncates any existing file at path.
        this.stream = new FileOutputStream(path, false);
        this.channel = stream.getChannel();
        this.buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
    }

    /**
     * Throws if an earlier write failed or if close has nulled the channel, stream or buffer;
     * write and markForceFlush call it first.
     */
    public void checkOpen() throws IOException {
        if (broken) {
            throw new IOException("AlignedFOSWriter is broken " + describe());
        }

        if (channel == null || stream == null || buffer == null) {
            throw new IOException("AlignedFOSWriter is closed");
        }
    }

    public String describe() {
        if (buffer == null) {
            return "key=" + key + " buffer=null";
        }

        return "key=" + key
                + " position=" + buffer.position()
                + " limit=" + buffer.limit()
                + " capacity=" + buffer.capacity()
                + " forceFlushPosition=" + forceFlushPosition;
    }

    public void markForceFlush() throws IOException {
        checkOpen();
        int position = buffer.position();
        // Rounds the current fill down to a 4096 boundary and puts the threshold at the next
        // boundary, e.g. position 5000 gives base 4096 and threshold 8192.
        int base = (position / DIRECT_IO_ALIGNMENT) * DIRECT_IO_ALIGNMENT;
        forceFlushPosition = base + DIRECT_IO_ALIGNMENT;
    }

    public void write(ByteBuffer[] buffers) throws IOException {
        checkOpen();

        try {
            // length counts all pending bytes: those already buffered plus everything remaining in
            // the incoming buffers.
            int length = buffer.position();

            for (ByteBuffer b : buffers) {
                length += b.remaining();
            }

            // Below both limits the data is only copied into the buffer, which drains the incoming
            // buffers; nothing reaches the file.
            if (length < BUFFER_SIZE
                    && (forceFlushPosition < 0 || length < forceFlushPosition)) {
                for (ByteBuffer b : buffers) {
                    buffer.put(b);
                }
                return;
            }

            writeAligned(buffers, length);
        } catch (IOException e) {
            broken = true;
            throw e;
        } catch (RuntimeException e) {
            broken = true;
            throw new IOException("AlignedFOSWriter write failed " + describe(), e);
        }
    }

    public void writeAligned(ByteBuffer[] buffers, int length) throws IOException {
        // Clearing the threshold means a forced flush applies to one aligned write only.
        forceFlushPosition = -1;
        // Largest multiple of 4096 not above length; bytes past it stay buffered.
        int alignedEnd = length / DIRECT_IO_ALIGNMENT * DIRECT_IO_ALIGNMENT;

        // When the buffered bytes alone reach the aligned end, only they are written, and the
        // incoming data is appended after compacting.
        if (alignedEnd > 0 && alignedEnd <= buffer.position()) {
            buffer.flip();

            ByteBuffer aligned = buffer.duplicate();
            aligned.limit(alignedEnd);
            FileChannel fc = channel;
            // A channel write may take fewer bytes than offered, so the loop repeats until the
            // slice is drained, yielding when nothing was taken.
            while (aligned.hasRemaining()) {
                if (fc.write(aligned) == 0) {
                    Thread.yield();
                }
            }

            // compact moves the unwritten tail to the start of the buffer; if nothing is left, the
            // buffer is simply reset.
            if (buffer.limit() > alignedEnd) {
                buffer.position(alignedEnd);
                buffer.compact();
            } else {
                buffer.clear();
            }

            for (ByteBuffer b : buffers) {
                if (b.hasRemaining()) {
                    buffer.put(b);
                }
            }
            return;
        }

        // Otherwise the flipped buffer and slices of the incoming buffers are queued until exactly
        // alignedEnd bytes are ready, e.g. 5000 buffered plus 4000 incoming gives alignedEnd 8192,
        // so 3192 incoming bytes join the write and the last 808 are buffered.
        ArrayList<ByteBuffer> chunks = new ArrayList<>();
        int remainingAligned = alignedEnd;

        if (buffer.position() > 0) {
            remainingAligned -= buffer.position();
            buffer.flip();
            chunks.add(buffer);
        }

        for (ByteBuffer b : buffers) {
            if (remainingAligned <= 0) {
                if (b.hasRemaining()) {
                    buffer.put(b);
                }
                continue;
            }

            if (remainingAligned <= b.remaining()) {
                // The duplicate limits the write to the aligned part, while the source's position
                // skips past it so its tail can be buffered below.
                ByteBuffer aligned = b.duplicate();
                aligned.limit(aligned.position() + remainingAligned);
                chunks.add(aligned);
                b.position(b.position() + remainingAligned);
                remainingAligned = 0;

                FileChannel fc = channel;
                ByteBuffer[] arr = chunks.toArray(new ByteBuffer[0]);
                while (hasRemaining(arr)) {
                    if (fc.write(arr) == 0) {
                        Thread.yield();
                    }
                }

                chunks.clear();
                // The buffer was flipped and fully written, so it is reset before the leftover
                // bytes are copied in.
                buffer.clear();

                if (b.hasRemaining()) {
                    buffer.put(b);
                }
            } else {
                chunks.add(b);
                remainingAligned -= b.remaining();
            }
        }
    }

    /**
     * True while any buffer still has bytes, since a gather write may drain them only partly.
     */
    private static boolean hasRemaining(ByteBuffer[] buffers) {
        for (ByteBuffer b : buffers) {
            if (b.hasRemaining()) {
                return true;
            }
        }
        return false;
    }

    public void close() throws IOException {
        IOException closeFailure = null;

        try {
            // The tail is written without alignment; a broken writer skips this step and only
            // closes its handles.
            if (!broken && buffer != null && buffer.position() > 0) {
                buffer.flip();
                FileChannel fc = channel;
                ByteBuffer b = buffer;
                while (b.hasRemaining()) {
                    if (fc.write(b) == 0) {
                        Thread.yield();
                    }
                }
            }
        } catch (IOException e) {
            // The first failure is kept and rethrown after both handles are closed; later failures
            // are dropped.
            closeFailure = e;
        } finally {
            forceFlushPosition = -1;

            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                if (closeFailure == null) {
                    closeFailure = e;
                }
            }

            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                if (closeFailure == null) {
                    closeFailure = e;
                }
            }

            // Nulling the fields makes checkOpen report the writer as closed and turns a second
            // close into a no-op.
            channel = null;
            stream = null;
            buffer = null;
        }

        if (closeFailure != null) {
            throw closeFailure;
        }
    }
}
