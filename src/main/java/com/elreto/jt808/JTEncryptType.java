/*
 * Names encryption codes; values jump from 1 to 6, so Unknown's ordinal 2 differs from its value.
 */
package com.elreto.jt808;

public enum JTEncryptType {
    None(0),
    RSA(1),
    Unknown(6);
    private final int value;

    private JTEncryptType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
