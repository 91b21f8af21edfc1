/*
 * Decodes a five-byte reply body from offset: a serial number in bytes 0-1, a word at 2-3 and a
 * result code at 4. The code selects a JTAnswer by its position in values(), giving null when it
 * is past the last constant.
 */
package app.jt808.message;

import app.util.DeviceFeatures;
import com.elreto.jt808.JTAnswer;

import java.io.UnsupportedEncodingException;

public final class ReplyMessage extends MessageBase {
    public int serialNo;
    public JTAnswer result;

    public ReplyMessage(byte[] msg) throws UnsupportedEncodingException {
        super(msg);
    }

    @Override
    public final void parse(int offset, int packageSize, byte[] msg) {
        serialNo = DeviceFeatures.toUnsignedShort(msg[offset + 0], msg[offset + 1]);
        // the word at offset 2 is read but not kept
        DeviceFeatures.toUnsignedShort(msg[offset + 2], msg[offset + 3]).intValue();
        JTAnswer[] answers = JTAnswer.values();
        int answerCode = msg[offset + 4] & 0xFF;
        result = answerCode < answers.length ? answers[answerCode] : null;
    }
}
