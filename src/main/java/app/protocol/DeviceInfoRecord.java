/*
 * Parses a device info record made of a one-byte name length, the name, a 16-bit code, a second
 * 16-bit value, a one-byte level and a one-byte mode.
 */
package app.protocol;

import app.jt808.message.MessageBase;
import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class DeviceInfoRecord extends MessageBase {
    public int code;
    public short level;
    public byte mode;
    public String name;

    public DeviceInfoRecord(byte[] data) throws UnsupportedEncodingException {
        super(data);
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) throws UnsupportedEncodingException {
        int nameLen = dataBuf[startIndex] & 255;
        int next = startIndex + 1;
        // The buffer must hold the name plus 7 more bytes after the length byte. For example,
        // nameLen 4 at startIndex 0 needs at least 12 bytes; otherwise parse returns and every
        // field keeps its default.
        if (dataBuf.length < next + nameLen + 7) {
            return;
        }
        this.name = DeviceFeatures.readString(next, nameLen, dataBuf);
        int cursor = next + nameLen;
        this.code = DeviceFeatures.readUInt16(cursor, dataBuf).intValue();
        cursor += 2;
        DeviceFeatures.readUInt16(cursor, dataBuf).intValue();
        cursor += 2;
        // Masking with 255 keeps the level unsigned (0–255) instead of sign-extending the byte.
        this.level = (short) (dataBuf[cursor] & 255);
        cursor++;
        this.mode = dataBuf[cursor];
        int i = cursor + 1;
        byte trailing = dataBuf[i];
    }
}
