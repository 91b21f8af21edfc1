/*
 * Names media encoding codes 0 to 4; each getValue() matches the constant's ordinal.
 */
package com.elreto.jt808;

public enum JTMediaEncoding {
    JPEG(0),
    TIF(1),
    MP3(2),
    WAV(3),
    WMV(4);
    private final int value;

    private JTMediaEncoding(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
