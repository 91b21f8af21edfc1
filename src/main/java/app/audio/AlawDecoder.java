package app.audio;

import io.netty.buffer.ByteBuf;

/**
 * G.711 A-law to 16-bit PCM, as the talk stream (JT1078 audio) carries it. Decoded chunks wait as
 * PendingBuffers until the player takes them; whoever drops one releases its buffer.
 */
public final class AlawDecoder {
    private static final short[] TABLE = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            int a = i ^ 0x55;
            int t = (a & 0x0f) << 4;
            int seg = (a & 0x70) >> 4;
            if (seg == 0) {
                t += 8;
            } else if (seg == 1) {
                t += 0x108;
            } else {
                t += 0x108;
                t <<= seg - 1;
            }
            TABLE[i] = (short) ((a & 0x80) != 0 ? t : -t);
        }
    }

    private AlawDecoder() {
    }

    public static short decode(byte alaw) {
        return TABLE[alaw & 0xff];
    }

    /** Decodes length A-law bytes from src into little-endian PCM16 in dst (2 bytes each). */
    public static void decode(byte[] src, int offset, int length, ByteBuf dst) {
        for (int i = 0; i < length; i++) {
            dst.writeShortLE(TABLE[src[offset + i] & 0xff]);
        }
    }

    /** One decoded chunk with the time it was captured. */
    public static final class PendingBuffer {
        public final ByteBuf data;
        public final long timestampMs;

        public PendingBuffer(ByteBuf data, long timestampMs) {
            this.data = data;
            this.timestampMs = timestampMs;
        }
    }
}
