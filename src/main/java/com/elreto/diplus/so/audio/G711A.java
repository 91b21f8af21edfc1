package com.elreto.diplus.so.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * G.711 A-law: compresses 16-bit little-endian PCM samples to 8-bit codes (ITU-T G.711).
 */
public final class G711A {
    private G711A() {
    }

    /**
     * Encodes length bytes of PCM from in, starting at offset, into out at its position; each
     * 2-byte sample gives one code, so out receives length / 2 bytes.
     */
    public static void encode(ByteBuffer in, int offset, int length, ByteBuffer out) {
        ByteBuffer pcm = in.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = offset; i + 1 < offset + length; i += 2) {
            out.put(linearToALaw(pcm.getShort(i)));
        }
    }

    /** One 16-bit linear sample as its A-law code. */
    public static byte linearToALaw(int sample) {
        int sign = (~sample >> 8) & 0x80;
        if (sign == 0) {
            sample = -sample;
        }
        if (sample > 32635) {
            sample = 32635;
        }
        int code;
        if (sample >= 256) {
            int exponent = 7;
            for (int mask = 0x4000; (sample & mask) == 0 && exponent > 1; mask >>= 1) {
                exponent--;
            }
            int mantissa = (sample >> (exponent + 3)) & 0x0F;
            code = (exponent << 4) | mantissa;
        } else {
            code = sample >> 4;
        }
        return (byte) ((code ^ sign) ^ 0x55);
    }
}
