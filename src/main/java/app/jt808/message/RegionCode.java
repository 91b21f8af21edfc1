/*
 * Reads and writes a four-byte pair of unsigned 16-bit values, province then city, with parse and
 * encode using the same offsets. MessageHeader uses it for the four bytes that follow a
 * sub-packaged header.
 */
package app.jt808.message;

import app.util.DeviceFeatures;

import java.io.UnsupportedEncodingException;

public final class RegionCode extends MessageBase {

    public int provinceId;
    public int cityId;

    public RegionCode() {
        super(0);
    }

    public RegionCode(byte[] msg, int offset) throws UnsupportedEncodingException {
        super(msg, offset);
    }

    @Override
    public final void parse(int offset, int packageSize, byte[] msg) {
        provinceId = DeviceFeatures.readUnsignedShort(offset + 0, msg);
        cityId = DeviceFeatures.readUnsignedShort(offset + 2, msg);
    }

    public final byte[] encode() {
        byte[] buff = new byte[4];
        DeviceFeatures.writeUnsignedShort(provinceId, buff, 0);
        DeviceFeatures.writeUnsignedShort(cityId, buff, 2);
        return buff;
    }
}
