/*
 * Parses a record made of a one-byte plate length, the plate, a 16-bit code, a second 16-bit
 * value, a flag byte, and start and end BCD times. An all-zero end time becomes 0.
 */
package app.protocol;

import app.jt808.message.MessageBase;
import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class TimeRangeRecord extends MessageBase {
    public int code;
    public byte flag;
    public String plate;
    public long startTime;
    public long endTime;

    public TimeRangeRecord(byte[] data) throws UnsupportedEncodingException {
        super(data);
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) throws UnsupportedEncodingException {
        int plateLen = dataBuf[startIndex] & 255;
        int next = startIndex + 1;
        // The buffer must hold the plate plus 22 further bytes; with plateLen 7 at startIndex 0
        // that is 30 bytes, otherwise parse returns with every field unset.
        if (dataBuf.length < next + plateLen + 22) {
            return;
        }
        this.plate = DeviceFeatures.readString(next, plateLen, dataBuf);
        int cursor = next + plateLen;
        this.code = DeviceFeatures.readUInt16(cursor, dataBuf).intValue();
        cursor += 2;
        DeviceFeatures.readUInt16(cursor, dataBuf).intValue();
        cursor += 2;
        this.flag = dataBuf[cursor];
        // The cursor advances 6 from the flag byte, so the five bytes after it are skipped before
        // the start time.
        cursor += 6;
        this.startTime = DeviceFeatures.readBcdTime(cursor, dataBuf).toMillis(true);
        cursor += 6;
        // Only the end time is checked for all-zero digits; the start time always goes through
        // readBcdTime.
        if ("000000000000".equals(DeviceFeatures.readBcdString(cursor, 12, dataBuf))) {
            this.endTime = 0;
        } else {
            this.endTime = DeviceFeatures.readBcdTime(cursor, dataBuf).toMillis(true);
        }
    }
}
