/*
 * Parses a status record made of an index byte, a kind byte and a third byte; only when kind is 5
 * does it also call readBcdTime on the bytes at startIndex+3.
 */
package app.protocol;

import app.jt808.message.MessageBase;
import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class StatusRecord extends MessageBase {
    public byte index;
    public byte kind;

    public StatusRecord(byte[] data) throws UnsupportedEncodingException {
        super(data);
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) {
        int cursor = startIndex;
        this.index = dataBuf[cursor];
        cursor++;
        this.kind = dataBuf[cursor];
        cursor++;
        byte reserved = dataBuf[cursor];
        int cursor2 = cursor + 1;
        // Only kind 5 reads past the first three bytes; other kinds need just 3 bytes of buffer
        // from startIndex.
        if (this.kind == 5) {
            DeviceFeatures.readBcdTime(cursor2, dataBuf).toMillis(true);
        }
    }
}
