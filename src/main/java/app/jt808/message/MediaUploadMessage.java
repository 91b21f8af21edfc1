/*
 * Reads and writes a media upload body: an 8-byte header (media id, media type, encoding, event
 * type, channel), an embedded location report and the raw media bytes. parse decodes the header
 * codes as enum positions, hands the location to LocationReport and copies the payload from a
 * fixed point. encode writes the header, then the location, then the payload.
 */
package app.jt808.message;

import app.util.DeviceFeatures;
import com.elreto.jt808.JTEventType;
import com.elreto.jt808.JTMediaEncoding;
import com.elreto.jt808.JTMediaType;
import com.elreto.jt808.MyBytesList;

import java.io.UnsupportedEncodingException;

public final class MediaUploadMessage extends MessageBase {

    public long mediaId;
    public JTMediaType mediaType;
    public JTMediaEncoding encoding;
    public JTEventType eventType;
    public Byte channel;
    public LocationReport location;
    public byte[] payload;


    public MediaUploadMessage() {
        super(0x801);
    }


    @Override
    public final void parse(int offset, int packageSize, byte[] msg) throws UnsupportedEncodingException {
        mediaId = DeviceFeatures.toUnsignedInt(msg[offset], msg[offset + 1], msg[offset + 2], msg[offset + 3]);
        JTMediaType[] mediaTypes = JTMediaType.values();
        int mediaTypeCode = msg[offset + 4] & 0xFF;
        // Each code is used as an index into values(), so a code past the last constant gives null
        // instead of throwing.
        mediaType = mediaTypeCode < mediaTypes.length ? mediaTypes[mediaTypeCode] : null;
        JTMediaEncoding[] encodings = JTMediaEncoding.values();
        int encodingCode = msg[offset + 5] & 0xFF;
        encoding = encodingCode < encodings.length ? encodings[encodingCode] : null;
        JTEventType[] eventTypes = JTEventType.values();
        int eventTypeCode = msg[offset + 6] & 0xFF;
        eventType = eventTypeCode < eventTypes.length ? eventTypes[eventTypeCode] : null;
        channel = msg[offset + 7];
        location = new LocationReport(msg, offset + 8);
        // The payload starts 42 bytes after offset and runs to the end of msg. Example: a length
        // of 100 with offset 0 gives a 58-byte payload from index 42. msg must hold at least
        // offset+42 bytes, or the array size is negative.
        payload = new byte[msg.length - offset - 42];
        for (int j = offset + 42; j < msg.length; j++) {
            payload[(j - offset - 42)] = msg[j];
        }


    }

    public final byte[] encode() {
        MyBytesList list = new MyBytesList();

        byte[] buff = new byte[8];

        DeviceFeatures.writeUnsignedInt(mediaId, buff, 0);
        // mediaType, encoding, eventType and channel are dereferenced or unboxed here, so all must
        // be non-null.
        buff[4] = (byte) mediaType.getValue();
        buff[5] = (byte) encoding.getValue();
        buff[6] = (byte) eventType.getValue();
        buff[7] = (byte) channel;

        list.addRange(buff);

        if (location != null) {
            list.addRange(location.encode());
        }
        list.addRange(payload);

        return list.toBytes();
    }


}
