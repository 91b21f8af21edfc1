/*
 * Names media kinds with codes 0 to 2, each value equal to its ordinal.
 */
package com.elreto.jt808;

public enum JTMediaType {
    Image(0),
    Audio(1),
    Video(2);
    private final int value;

    private JTMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
