/*
 * Checks the static byte codecs in DeviceFeatures. They cover big-endian unsigned 16- and 32-bit
 * and signed 64-bit values at an offset, packed BCD digit strings and times, GBK strings, and
 * reading a full buffer from a FileChannel. Each value is written and read back, with edge values
 * chosen at the sign boundaries.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DeviceFeaturesCodecTest {

    @Test
    public void unsignedShortAndIntRoundTripAtTheEdges() {
        byte[] buf = new byte[8];
        // 0x7fff and 0x8000 sit on either side of a short's sign bit, and 0xffff is the top value.
        // Writing at offset 3 checks that the offset is honoured.
        for (int v : new int[]{0, 1, 0x7fff, 0x8000, 0xffff}) {
            DeviceFeatures.writeUnsignedShort(v, buf, 3);
            assertEquals(v, DeviceFeatures.readUnsignedShort(3, buf));
            assertEquals(v, DeviceFeatures.readUInt16(3, buf).intValue());
        }
        // 0x80000000 and 0xffffffff do not fit an int, so the 32-bit readers return them as long.
        for (long v : new long[]{0L, 1L, 0x7fffffffL, 0x80000000L, 0xffffffffL}) {
            DeviceFeatures.writeUnsignedInt(v, buf, 2);
            assertEquals(v, DeviceFeatures.readUInt32(2, buf));
            assertEquals(v, DeviceFeatures.toUnsignedInt(buf[2], buf[3], buf[4], buf[5]));
        }
        // big-endian: the high byte first
        DeviceFeatures.writeUInt16(0x1234, buf, 0);
        assertEquals(0x12, buf[0]);
        assertEquals(0x34, buf[1]);
        assertArrayEquals(new byte[]{(byte) 0xfe, (byte) 0xdc, (byte) 0xba, (byte) 0x98},
                DeviceFeatures.unsignedIntToBytes(0xfedcba98L));
        // Two 0xff bytes must read as 65535, not -1.
        assertEquals(0xffff, DeviceFeatures.toUnsignedShort((byte) -1, (byte) -1).intValue());
    }

    @Test
    public void int64RoundTripKeepsTheSign() {
        byte[] buf = new byte[10];
        for (long v : new long[]{0L, -1L, Long.MIN_VALUE, Long.MAX_VALUE, 0x0102030405060708L}) {
            // Offset 1 in a 10-byte buffer uses bytes 1 to 8. The last value written,
            // 0x0102030405060708, leaves 1 in byte 1 and 8 in byte 8.
            DeviceFeatures.writeInt64(v, buf, 1);
            assertEquals(v, DeviceFeatures.readInt64(1, buf));
        }
        assertEquals(1, buf[1]);
        assertEquals(8, buf[8]);
    }

    @Test
    public void bcdPadsOnTheLeftAndReadsBack() {
        // Eleven digits fill a 12-digit field with one leading 0. Packed two digits per byte, that
        // is 6 bytes, so the first byte holds 0 and 1.
        byte[] phone = DeviceFeatures.toBcd(12, "13800138000");
        assertEquals(6, phone.length);
        assertEquals(0x01, phone[0]);
        assertEquals("013800138000", DeviceFeatures.readBcd(0, 12, phone));
        // An empty string becomes all zero digits.
        assertEquals("000000000000", DeviceFeatures.readBcdString(0, 12, DeviceFeatures.toBcd(12, "")));
        // Each nibble holds one digit, so "9999" becomes two 0x99 bytes.
        assertArrayEquals(new byte[]{(byte) 0x99, (byte) 0x99}, DeviceFeatures.toBcd(4, "9999"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void bcdRefusesNonDigits() {
        // A letter is not a BCD digit and must be refused.
        DeviceFeatures.toBcd(4, "12a4");
    }

    @Test
    public void bcdTimeRoundTrip() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the instant can round-trip exactly through the
        // whole-second BCD form.
        c.clear();
        c.set(2024, Calendar.FEBRUARY, 29, 23, 59, 58);
        byte[] bcd = DeviceFeatures.timeToBcd(c.getTimeInMillis());
        // A leap-day instant packs as twelve digits: year, month, day, hour, minute and second,
        // two each. Reading it back and re-encoding the Time must give the same instant and the
        // same bytes.
        assertEquals("240229235958", DeviceFeatures.readBcd(0, 12, bcd));
        Time time = DeviceFeatures.readBcdTime(0, bcd);
        assertEquals(c.getTimeInMillis(), time.toMillis(true));
        assertArrayEquals(bcd, DeviceFeatures.timeToBytes(time));
        // first second of the century the 2-digit year can hold
        c.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        assertEquals(c.getTimeInMillis(), DeviceFeatures.readTime(0, DeviceFeatures.timeToBcd(c.getTimeInMillis())).toMillis(true));
    }

    @Test
    public void gbkStringsRoundTrip() throws Exception {
        byte[] bytes = DeviceFeatures.encodeString("粤B12345");
        // In GBK the Chinese character takes two bytes and each of the six ASCII characters one,
        // giving 8 bytes.
        assertEquals(8, bytes.length);
        assertEquals("粤B12345", DeviceFeatures.readString(0, bytes.length, bytes));
    }

    @Test
    public void readFullyStopsAtTheEndOfTheChannel() throws Exception {
        File file = File.createTempFile("chan", ".bin");
        // The first four bytes read as the big-endian int 5. Only two bytes remain after that, so
        // filling another four-byte buffer is expected to return false.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 5, 1, 2});
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel ch = raf.getChannel()) {
            ByteBuffer four = ByteBuffer.allocate(4);
            assertTrue(DeviceFeatures.readFully(ch, four));
            assertEquals(5, four.getInt());
            ByteBuffer more = ByteBuffer.allocate(4);
            assertFalse(DeviceFeatures.readFully(ch, more));
        } finally {
            file.delete();
        }
    }
}
