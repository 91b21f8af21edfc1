/*
 * Unpacks a registration reply. parse skips a two-byte word and reads a one-byte result; only when
 * that result is Success does it read the rest of the buffer as the auth code string.
 */
package com.elreto.jt808;

import app.jt808.message.MessageBase;

import java.io.UnsupportedEncodingException;

import app.util.DeviceFeatures;

/**
 * 注册信息应答报文的拆包解析
 */
public final class JTRegInfoAnswer extends MessageBase
{
    public JTRegResults result;
    public String authCode;// 鉴权码
    public JTRegInfoAnswer(byte[] body) throws UnsupportedEncodingException
    {
        super(body);
    }

    @Override
    public final void parse(int index, int length, byte[] buffer) throws UnsupportedEncodingException
    {
        // 前两个字节的值被读取但未使用
        DeviceFeatures.readWord(index, buffer).intValue();
        index += 2;
        int resultCode = buffer[index++];
        JTRegResults[] results = JTRegResults.values();
        // The lookup is by ordinal, which matches getValue here. A code of 5 or more, or a byte of
        // 0x80 or above (read as negative), leaves result null and authCode unset.
        result = resultCode >= 0 && resultCode < results.length ? results[resultCode] : null;// 注册结果状态
        if (result == JTRegResults.Success)
        {
            // Counted to the end of the whole array, not from the length argument.
            int realLen = buffer.length - index;
            authCode = DeviceFeatures.readString(index, realLen, buffer); // 鉴权码
        }
    }

    public static enum JTRegResults
    {
        Success(0), VehicleResed(1), NoVehicle(2), DeviceResed(3), NoDevice(4);
        private final int value;

        private JTRegResults(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
