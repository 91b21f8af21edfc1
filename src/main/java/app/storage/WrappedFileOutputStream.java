/*
 * Makes a FileOutputStream whose getChannel() hands out a DelegatingChannel around the stream's
 * own FileChannel. Every channel operation is forwarded unchanged to that delegate, so reads,
 * writes, positioning, locking, transfers and mapping all act on the one underlying file.
 */
package app.storage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public final class WrappedFileOutputStream extends FileOutputStream {
    
    public WrappedFileOutputStream(String path) throws FileNotFoundException {
        super(path);
    }
    
    @Override
    public final FileChannel getChannel() {
        // FileOutputStream keeps a single FileChannel, so each call returns a new wrapper over the
        // same delegate. Closing any one wrapper closes the channel for all of them.
        return new DelegatingChannel(super.getChannel());
    }

    public static final class DelegatingChannel extends FileChannel {
        public final FileChannel delegate;

        public DelegatingChannel(FileChannel delegate) {
            this.delegate = delegate;
        }

        /**
         * The delegate belongs to an output stream, so reads end in NonReadableChannelException
         * thrown by it.
         */
        @Override
        public int read(ByteBuffer dst) throws IOException {
            return delegate.read(dst);
        }

        @Override
        public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
            return delegate.read(dsts, offset, length);
        }

        @Override
        public int read(ByteBuffer dst, long position) throws IOException {
            return delegate.read(dst, position);
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            return delegate.write(src);
        }

        @Override
        public long write(ByteBuffer[] srcs, int offset, int length) throws IOException {
            return delegate.write(srcs, offset, length);
        }

        @Override
        public int write(ByteBuffer src, long position) throws IOException {
            return delegate.write(src, position);
        }

        @Override
        public long position() throws IOException {
            return delegate.position();
        }

        /**
         * Like truncate, this returns the delegate rather than this wrapper, so calls chained on
         * the result bypass the wrapper.
         */
        @Override
        public FileChannel position(long newPosition) throws IOException {
            return delegate.position(newPosition);
        }

        @Override
        public long size() throws IOException {
            return delegate.size();
        }

        @Override
        public FileChannel truncate(long size) throws IOException {
            return delegate.truncate(size);
        }

        @Override
        public void force(boolean metaData) throws IOException {
            delegate.force(metaData);
        }

        @Override
        public long transferTo(long position, long count, WritableByteChannel target) throws IOException {
            return delegate.transferTo(position, count, target);
        }

        @Override
        public long transferFrom(ReadableByteChannel src, long position, long count) throws IOException {
            return delegate.transferFrom(src, position, count);
        }

        /**
         * A shared lock needs read access, which this output-only delegate lacks, so shared=true
         * ends in NonReadableChannelException.
         */
        @Override
        public FileLock lock(long position, long size, boolean shared) throws IOException {
            return delegate.lock(position, size, shared);
        }

        @Override
        public FileLock tryLock(long position, long size, boolean shared) throws IOException {
            return delegate.tryLock(position, size, shared);
        }

        @Override
        public MappedByteBuffer map(MapMode mode, long position, long size) throws IOException {
            return delegate.map(mode, position, size);
        }

        /**
         * Only closing this wrapper changes its own open state. If the stream or delegate is
         * closed directly, isOpen() here stays true while forwarded calls fail with
         * ClosedChannelException.
         */
        @Override
        public void implCloseChannel() throws IOException {
            delegate.close();
        }
    }
}
