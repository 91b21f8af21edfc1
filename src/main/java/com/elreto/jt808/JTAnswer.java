/*
 * Names the reply result codes 0 to 4, each value equal to the constant's ordinal.
 */
package com.elreto.jt808;

public enum JTAnswer {
    Success(0),
    Fail(1),
    Wrong(2),
    Unavailable(3),
    AlarmConfirm(4);
    private final int value;

    private JTAnswer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
