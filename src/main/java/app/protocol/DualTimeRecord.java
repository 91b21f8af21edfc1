/*
 * Reads a start time and an end time, each a 6-byte BCD timestamp, starting one byte after
 * startIndex, and converts each to milliseconds. An all-zero timestamp is stored as 0.
 */
package app.protocol;

import app.jt808.message.MessageBase;
import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class DualTimeRecord extends MessageBase {
    public long startTime;
    public long endTime;

    public DualTimeRecord(byte[] data) throws UnsupportedEncodingException {
        super(data);
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) {
        int cursor = startIndex + 1;
        // Twelve BCD digits fill the 6 bytes; when they are all zeros, the time is set to 0
        // without calling readBcdTime.
        if ("000000000000".equals(DeviceFeatures.readBcdString(cursor, 12, dataBuf))) {
            this.startTime = 0;
        } else {
            this.startTime = DeviceFeatures.readBcdTime(cursor, dataBuf).toMillis(true);
        }
        // The start time occupies startIndex+1 to +6, so the end time begins at startIndex+7, and
        // the 8-byte value read next begins at startIndex+13.
        cursor += 6;
        if ("000000000000".equals(DeviceFeatures.readBcdString(cursor, 12, dataBuf))) {
            this.endTime = 0;
        } else {
            this.endTime = DeviceFeatures.readBcdTime(cursor, dataBuf).toMillis(true);
        }
        cursor += 6;
        long code = DeviceFeatures.readInt64(cursor, dataBuf);
        int bitCursor = cursor + 8;
        // The last three reads reach startIndex+23, so the buffer needs at least 24 bytes from
        // startIndex.
        byte pak = dataBuf[bitCursor];
        bitCursor++;
        byte subPkg = dataBuf[bitCursor];
        byte total = dataBuf[bitCursor + 1];
    }
}
