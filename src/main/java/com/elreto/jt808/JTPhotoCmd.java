/*
 * Unpacks a photo-capture request body. parse reads a fixed twelve-byte layout from index: channel
 * (1 byte), shoot command (2), interval (2), two enum bytes, then five single-byte image settings.
 * channelId and shootCommand are the fields it fills.
 */
package com.elreto.jt808;

import app.jt808.message.MessageBase;

import java.io.UnsupportedEncodingException;

import app.util.DeviceFeatures;

/**
 * 拍照及上传请求的拆包解析
 */
public final class JTPhotoCmd extends MessageBase
{
    
    /**
     * Boxed, so it stays null until parse assigns it.
     */
    public Byte channelId;
    
    public int shootCommand;
    
    public JTPhotoCmd(byte[] body) throws UnsupportedEncodingException
    {
        super(body);
    }
    
    /**
     * The buffer must hold twelve bytes from index, or ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    public final void parse(int index, int length, byte[] buffer)
    {
        channelId = buffer[index++];
        // Java evaluates arguments left to right, so combineBytes receives buffer[index] and then
        // buffer[index + 1].
        shootCommand = DeviceFeatures.combineBytes(buffer[index++], buffer[index++]);
        int _takePhotoInterval = DeviceFeatures.combineBytes(buffer[index++], buffer[index++]);//拍摄间隔
        JTSaveFlag _saveFlag = enumAt(JTSaveFlag.values(), buffer[index++]);//保存标志
        JTResolution _resolution = enumAt(JTResolution.values(), buffer[index++]);//分辨率
        byte _quality = buffer[index++];// 画质
        byte _brightness = buffer[index++];//亮度
        byte _contrary = buffer[index++];//对比度
        byte _saturation = buffer[index++];//饱和度
        byte _chromaticity = buffer[index++];//色度
    }
    
    /**
     * Maps by ordinal, not getValue: for JTSaveFlag, byte 0 gives Resolution1 (value 1). A byte of
     * 0x80 or above arrives negative and gives null.
     */
    private static <E extends Enum<E>> E enumAt(E[] values, int ordinal)
    {
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
    
    public static enum JTSaveFlag
    {
        Resolution1(1),
        Resolution2(2),
        Resolution3(3),
        Resolution4(4),
        Resolution5(5),
        Resolution6(6),
        Resolution7(7),
        Resolution8(8);
        private final int value;
        
        private JTSaveFlag(int value)
        {
            this.value = value;
        }
        
        public int getValue()
        {
            return value;
        }
    }
    
    public static enum JTResolution
    {
        Save(1),
        RealtimeUpload(0);
        private final int value;
        private JTResolution(int value)
        {
            this.value = value;
        }
        
        public int getValue()
        {
            return value;
        }
    }
}
