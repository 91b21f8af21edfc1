package jt808.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.jt808.message.LocationReport;
import app.jt808.message.MessageHeader;
import app.util.DeviceFeatures;

import com.elreto.jt808.JTEncryptType;
import com.elreto.jt808.JTRegInfoAnswer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Jt808CodecTest {

    private static MessageHeader header(int id, int serial) {
        MessageHeader h = new MessageHeader();
        h.messageId = id;
        h.encryptType = JTEncryptType.None;
        h.terminalPhone = "013912345678";
        h.serialNo = serial;
        return h;
    }

    /** A 28-byte location body: no alarm, the given status, 30 and 120 degrees, 120 m, 60.0 km/h, heading 90. */
    private static byte[] locationBody(int status) {
        byte[] b = new byte[28];
        DeviceFeatures.writeUnsignedInt(status, b, 4);
        DeviceFeatures.writeUnsignedInt(30000000L, b, 8);
        DeviceFeatures.writeUnsignedInt(120000000L, b, 12);
        DeviceFeatures.writeUnsignedShort(120, b, 16);
        DeviceFeatures.writeUnsignedShort(600, b, 18);
        DeviceFeatures.writeUnsignedShort(90, b, 20);
        System.arraycopy(new byte[]{0x24, 0x01, 0x15, 0x10, 0x20, 0x30}, 0, b, 22, 6);
        return b;
    }

    private static byte[] withAttributes(byte[] attributes) {
        byte[] body = new byte[28 + attributes.length];
        System.arraycopy(locationBody(0), 0, body, 0, 28);
        System.arraycopy(attributes, 0, body, 28, attributes.length);
        return body;
    }

    @Test
    public void frameEscapesAndDecodesBack() throws Exception {
        byte[] body = {0x7E, 0x01, 0x7D, 0x02, 0x7D};
        byte[] frame = Jt808Session.frame(header(0x0200, 0xBEEF), body);
        assertEquals(0x7E, frame[0]);
        assertEquals(0x7E, frame[frame.length - 1]);
        for (int i = 1; i < frame.length - 1; i++) {
            assertTrue("no flag inside the frame", frame[i] != 0x7E);
        }
        byte[] inner = new byte[frame.length - 2];
        System.arraycopy(frame, 1, inner, 0, inner.length);
        byte[] message = Jt808Session.unframe(inner);
        MessageHeader decoded = new MessageHeader(message);
        assertEquals(0x0200, decoded.messageId);
        assertEquals(body.length, decoded.bodyLength);
        assertEquals("013912345678", decoded.terminalPhone);
        assertEquals(0xBEEF, decoded.serialNo);
        assertFalse(decoded.isSubPackage);
        byte[] decodedBody = new byte[decoded.bodyLength];
        System.arraycopy(message, 12, decodedBody, 0, decodedBody.length);
        assertArrayEquals(body, decodedBody);
    }

    @Test
    public void badCheckByteAndBrokenEscapeAreDropped() {
        byte[] frame = Jt808Session.frame(header(0x0002, 1), new byte[0]);
        byte[] inner = new byte[frame.length - 2];
        System.arraycopy(frame, 1, inner, 0, inner.length);
        inner[inner.length - 1] ^= 0x55;
        assertNull(Jt808Session.unframe(inner));
        byte[] broken = inner.clone();
        broken[broken.length - 1] = 0x7D;
        assertNull(Jt808Session.unframe(broken));
    }

    @Test
    public void streamIsSplitIntoFramesAcrossReads() throws Exception {
        Jt808Session session = new Jt808Session("127.0.0.1", 1, "013912345678", "T1", "A1");
        byte[] a = Jt808Session.frame(header(0x8001, 7), new byte[]{0, 1, 0, 2, 0});
        byte[] b = Jt808Session.frame(header(0x8100, 8), new byte[]{0, 1, 0, 'X'});
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        byte[] first = new byte[a.length + 3];
        System.arraycopy(both, 0, first, 0, first.length);
        byte[] rest = new byte[both.length - first.length];
        System.arraycopy(both, first.length, rest, 0, rest.length);
        List<byte[]> got = session.takeFrames(first);
        assertEquals(1, got.size());
        got = session.takeFrames(rest);
        assertEquals(1, got.size());
        assertEquals(0x8100, new MessageHeader(Jt808Session.unframe(got.get(0))).messageId);
    }

    @Test
    public void registerAnswerKeepsAuthCodeOnlyOnSuccess() throws Exception {
        JTRegInfoAnswer ok = new JTRegInfoAnswer(new byte[]{0, 5, 0, 'K', 'E', 'Y'});
        assertEquals(JTRegInfoAnswer.JTRegResults.Success, ok.result);
        assertEquals("KEY", ok.authCode);
        JTRegInfoAnswer refused = new JTRegInfoAnswer(new byte[]{0, 5, 3});
        assertEquals(JTRegInfoAnswer.JTRegResults.DeviceResed, refused.result);
        assertNull(refused.authCode);
    }

    @Test
    public void locationReportKeepsParsedAltitudeSpeedAndDirection() throws Exception {
        LocationReport.LocationInfo info = new LocationReport(locationBody(0), 0).location;
        assertEquals(120, info.altitude);
        assertEquals(600, info.speed);
        assertEquals(90, info.direction);
    }

    @Test
    public void locationStatusKeepsParsedFlags() throws Exception {
        LocationReport.StatusFlags status = new LocationReport(locationBody(0), 0).location.status;
        assertTrue(status.running);
        assertTrue(status.latitudeValid);
    }

    @Test
    public void locationStatusIsReadFromTheStatusWord() throws Exception {
        LocationReport.StatusFlags status = new LocationReport(locationBody(0x3), 0).location.status;
        assertTrue(status.accOn);
        assertTrue(status.positioned);
    }

    @Test
    public void southFlagNegatesLatitudeAndWestFlagLongitude() throws Exception {
        LocationReport.LocationInfo south = new LocationReport(locationBody(0x4), 0).location;
        assertEquals(-30000000L, south.latitude);
        assertEquals(120000000L, south.longitude);
        LocationReport.LocationInfo west = new LocationReport(locationBody(0x8), 0).location;
        assertEquals(30000000L, west.latitude);
        assertEquals(-120000000L, west.longitude);
    }

    @Test
    public void locationReportKeepsParsedAttributes() throws Exception {
        byte[] body = withAttributes(new byte[]{1, 4, 0, 0, 0x30, 0x39, 2, 2, 0, 100, 18, 6, 1, 0, 0, 0, 7, 1});
        LocationReport report = new LocationReport();
        report.parse(0, body.length, body);
        assertEquals(12345L, report.attributes.mileage);
        assertArrayEquals(body, report.encode());
    }

    @Test
    public void attributeOf128BytesIsSkippedWhole() throws Exception {
        byte[] attributes = new byte[2 + 128 + 6];
        attributes[0] = (byte) 0xE1;
        attributes[1] = (byte) 128;
        System.arraycopy(new byte[]{1, 4, 0, 0, 0x30, 0x39}, 0, attributes, 130, 6);
        byte[] body = withAttributes(attributes);
        LocationReport report = new LocationReport();
        report.parse(0, body.length, body);
        assertEquals(12345L, report.attributes.mileage);
    }
}
