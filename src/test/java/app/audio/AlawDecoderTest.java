package app.audio;

import static org.junit.Assert.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.Test;

public class AlawDecoderTest {

    @Test
    public void decodesG711ALawToLinearPcm() {
        // Reference points of ITU-T G.711 A-law: the smallest steps around zero and both extremes.
        assertEquals(8, AlawDecoder.decode((byte) 0xD5));
        assertEquals(-8, AlawDecoder.decode((byte) 0x55));
        assertEquals(32256, AlawDecoder.decode((byte) 0xAA));
        assertEquals(-32256, AlawDecoder.decode((byte) 0x2A));
        // Inside the first segment steps are 16 apart: 0xD4 is the next value above 8.
        assertEquals(24, AlawDecoder.decode((byte) 0xD4));
        // The second segment starts at 264.
        assertEquals(264, AlawDecoder.decode((byte) 0xC5));
    }

    @Test
    public void writesLittleEndianSamplesForThePlayer() {
        ByteBuf out = Unpooled.buffer();
        AlawDecoder.decode(new byte[]{0x00, (byte) 0xAA, (byte) 0xD5, 0x2A}, 1, 2, out);
        AlawDecoder.PendingBuffer pending = new AlawDecoder.PendingBuffer(out, 40L);
        assertEquals(4, pending.data.readableBytes());
        assertEquals(32256, pending.data.readShortLE());
        assertEquals(8, pending.data.readShortLE());
        pending.data.release();
        assertEquals(0, out.refCnt());
    }
}
