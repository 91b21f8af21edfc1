/*
 * Holds the reader side of the shared PCM ring. It keeps the descriptor, stream and channel that
 * ChannelTask closes, its read buffer, the next slot index and last delivered timestamp that
 * ChannelTask advances, and the listener that receives each chunk. Chunk is the
 * timestamp-and-length pair that Source.read returns.
 */
package app.events;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.audio.ListenerDispatcher;
import app.fenridex.FileDescriptorHolder;

/**
 * 读取共享通道中推送上来的数据
 */
public final class SharedStream {
    public final FileDescriptorHolder lock = new FileDescriptorHolder();
    public final PacketListener listener;
    /**
     * index runs 0..19. A lastTimestamp of 0 lets the first positive timestamp through.
     */
    public int index = 0;
    public long lastTimestamp = 0;

    public ParcelFileDescriptor descriptor;
    public FileInputStream inputStream;
    public FileChannel channel;
    public ByteBuffer buffer;

    public SharedStream(ListenerDispatcher listener) {
        this.listener = listener;
    }

    /**
     * 数据监听回调
     */
    public interface PacketListener {
        /**
         * offset points past the 12-byte header, and size is 1..1280 bytes.
         */
        void onChunk(int offset, FileChannel channel, long time, int size);
    }


    public static final class Chunk {
        public final long timestampUs;
        public final int length;

        public Chunk(long timestampUs, int length) {
            this.timestampUs = timestampUs;
            this.length = length;
        }
    }
}
