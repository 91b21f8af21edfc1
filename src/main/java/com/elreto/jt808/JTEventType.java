/*
 * Names the event codes 0 to 7 in declaration order, so getValue() equals ordinal() for every
 * constant.
 */
package com.elreto.jt808;

public enum JTEventType {
    SendByServer(0),
    Timing(1),
    Robbery(2),
    Rollover(3),
    OpenDoorPhoto(4),
    CloseDoorPhoto(5),
    DoorChange(6),
    FixeditchPhoto(7);
    private final int value;

    private JTEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
