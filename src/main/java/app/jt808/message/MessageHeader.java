/*
 * Decodes and encodes the message header: 12 bytes, or 16 when the sub-package bit is set. Bytes
 * 2-3 pack the sub-package flag, a three-bit encryption code and a ten-bit body length. The phone
 * number is six BCD bytes at 4-9, and the serial number is at 10-11. A sub-packaged header carries
 * four more bytes, decoded with RegionCode.
 */
package app.jt808.message;

import app.util.DeviceFeatures;
import com.elreto.jt808.JTEncryptType;

import java.io.UnsupportedEncodingException;

public final class MessageHeader extends MessageBase {

    //消息ID word(16)
    public int messageId;
    //消息体属性
    public boolean isSubPackage;
    /**
     * Mapped from bits 2-4 of byte 2 by position in JTEncryptType.values(); null when the code is
     * past the last constant.
     */
    public JTEncryptType encryptType;
    /**
     * Ten bits wide when parsed, so 0-1023.
     */
    public int bodyLength;
    //终端手机号 bcd[6]
    public String terminalPhone;
    //消息流水号 word(16)
    public int serialNo;
    //消息包封装项
    public RegionCode subPackageInfo;



    public MessageHeader() {
        super(0);
    }

    public MessageHeader(byte[] msg) throws UnsupportedEncodingException {
        super(msg);
    }

    @Override
    public final void parse(int offset, int packageSize, byte[] msg)
            throws UnsupportedEncodingException {
        messageId = DeviceFeatures.readUnsignedShort(offset + 0, msg);

        // Bit 5 (0x20) of byte 2 marks sub-packaging. For example, byte 2 = 0x25 sets it, gives
        // encryption code 1 and contributes 1 to the length's high bits.
        isSubPackage = ((msg[offset + 2] & 0x20) == 32);
        JTEncryptType[] encryptTypes = JTEncryptType.values();
        int encryptCode = (msg[offset + 2] & 0x1C) >> 2;
        encryptType = encryptCode < encryptTypes.length ? encryptTypes[encryptCode] : null;

        // Only the low two bits of byte 2 belong to the length; they are combined with byte 3.
        bodyLength = DeviceFeatures.toUnsignedShort((byte) ((msg[offset + 2]) & 3), msg[offset + 3]);

        // Twelve BCD digits, packed two per byte in bytes 4-9.
        terminalPhone = DeviceFeatures.readBcd(offset + 4, 12, msg);

        serialNo = (0xFF & msg[offset + 10]) << 8 | 0xFF & msg[offset + 11];

        // Only sub-packaged headers carry the four bytes at 12-15.
        if (isSubPackage) {
            subPackageInfo = new RegionCode(msg, offset + 12);
        }
    }

    public final byte[] encode() {
        // The buffer size follows the same rule as parse: 16 bytes when sub-packaged, otherwise
        // 12.
        byte[] buff = isSubPackage ? new byte[12 + 4] : new byte[12];

        DeviceFeatures.writeUnsignedShort(messageId, buff, 0);

        // bodyLength goes into bytes 2-3 first, and the flag bits of byte 2 are then adjusted on
        // top of it, so this order must be kept.
        DeviceFeatures.writeUnsignedShort(bodyLength, buff, 2);

        buff[2] &= 0b111111;//清除特征位
        if (isSubPackage) {
            buff[2] |= 0b100000; //有子包信息
        } else {
            buff[2] &= 0b11011111;
        }
        // The encryption value is shifted into bits 2-4; encryptType must be non-null.
        buff[2] |= encryptType.getValue() << 2;

        // terminalPhone is converted to 12 BCD digits, and the first six bytes fill positions 4-9.
        byte[] phone = DeviceFeatures.toBcd(12, terminalPhone);

        buff[4] = phone[0];
        buff[5] = phone[1];
        buff[6] = phone[2];
        buff[7] = phone[3];
        buff[8] = phone[4];
        buff[9] = phone[5];

        DeviceFeatures.writeUnsignedShort(serialNo, buff, 10);

        // subPackageInfo must be set whenever isSubPackage is true.
        if (isSubPackage) {
            byte[] b = subPackageInfo.encode();
            for (int i = 0; i < 4; i++) {
                buff[i + 12] = b[i];
            }
        }

        return buff;
    }
}
