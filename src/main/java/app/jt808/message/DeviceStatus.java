/*
 * Decodes a status body. One flag byte sets five alarm and warning fields, and a text string fills
 * the rest of the buffer.
 */
package app.jt808.message;

import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class DeviceStatus extends MessageBase {
    public boolean emergencyAlarm;
    public boolean overspeedAlarm;
    public boolean fatigueAlarm;
    public boolean dangerWarning;
    public boolean warningFlag;
    public String text;

    public DeviceStatus(byte[] msg) throws UnsupportedEncodingException {
        super(msg);
    }

    @Override
    public final void parse(int offset, int packageSize, byte[] msg)
            throws UnsupportedEncodingException {

        // Bits 0, 2, 3, 4 and 5 are decoded; bit 1 (value 2) is not read.
        byte flags = msg[offset + 0];
        emergencyAlarm = (flags & 1) == 1;
        overspeedAlarm = (flags & 4) == 4;
        fatigueAlarm = (flags & 8) == 8;
        dangerWarning = (flags & 16) == 16;
        warningFlag = (flags & 32) == 32;

        // the text runs from after the flag byte to the end of the buffer
        int textOffset = offset + 1;
        // The length runs to the end of the buffer, not to packageSize. An offset of 0 with a
        // 10-byte buffer gives 9 text bytes.
        int textLength = msg.length - textOffset;
        text = DeviceFeatures.readString(textOffset, textLength, msg);
    }

}
