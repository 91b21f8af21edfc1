/*
 * Decodes a control record whose size is 4 bytes: byte 0 is the type code and byte 1 the subtype.
 */
package app.protocol;

import app.jt808.message.MessageBase;

import java.io.UnsupportedEncodingException;

public final class ControlRecord extends MessageBase {
    public byte subType;
    public byte typeCode;

    public ControlRecord(byte[] data) throws UnsupportedEncodingException {
        super(data);
        // This is set after super(data) returns, so any size the base constructor assigned is
        // replaced by 4.
        this.size = 4;
    }

    @Override
    public final void parse(int startIndex, int dataLength, byte[] dataBuf) {
        this.typeCode = dataBuf[startIndex];
        this.subType = dataBuf[startIndex + 1];
        int i = startIndex + 1 + 1;
        byte spareByte = dataBuf[i];
        byte lastByte = dataBuf[i + 1];
    }
}
