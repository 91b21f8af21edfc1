/*
 * Decodes a body as a single time value read at offset and stores it in the untyped value field.
 */
package app.jt808.message;

import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class ValueMessage extends MessageBase {
    public Object value;

    public ValueMessage(byte[] body) throws UnsupportedEncodingException {
        super(body);
    }

    @Override
    public final void parse(int offset, int packageSize, byte[] data) {
        value = DeviceFeatures.readTime(offset, data);
    }
}
