package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SampleCodecTest {
    private static CurveSample sample(long t, int soc, int high, int low, int power) {
        return new CurveSample(1_700_000_000_000L + t, 5_000L + t, soc, high, low, 251, 240, power, 0x0FL, 0);
    }

    @Test
    public void chargeCurveRecordRoundTrips() {
        ArrayList<CurveSample> points = new ArrayList<>(Arrays.asList(
                sample(0L, 500, 3650, 3640, 7000),
                sample(1000L, 501, 3652, 3640, 7000),
                sample(2000L, 503, 3655, 3642, 6800)));
        byte[] bytes = SampleCodec.encodeSession(42L, 3, 1_700_000_000_000L, points).bytes;
        SampleCodec.SessionRecord record = SampleCodec.decodeRecord(bytes);
        assertEquals(42L, record.sessionId);
        assertEquals(3, record.flags);
        assertEquals(3, record.points.size());
        CurveSample last = record.points.get(2);
        assertEquals(503, last.socPermille);
        assertEquals(3655, last.highMv);
        assertEquals(13, last.cellVoltageSpread());
        assertEquals(6800, last.powerW);
        assertEquals(1_700_000_002_000L, last.wallMs);
        assertTrue(last.hasSoc() && last.hasCellVoltage() && last.hasTemperature());
    }

    @Test
    public void aDamagedRecordIsRejected() {
        ArrayList<CurveSample> points = new ArrayList<>(Arrays.asList(sample(0L, 500, 3650, 3640, 7000),
                sample(1000L, 510, 3660, 3641, 7000)));
        byte[] bytes = SampleCodec.encodeSession(7L, 0, 0L, points).bytes;
        bytes[bytes.length - 6] ^= 0x55;
        try {
            SampleCodec.decodeRecord(bytes);
            fail("payload changed under its CRC");
        } catch (IllegalArgumentException expected) {
            // crc mismatch or a broken delta stream
        }
    }
}
