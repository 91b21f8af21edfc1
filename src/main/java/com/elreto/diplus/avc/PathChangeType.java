package com.elreto.diplus.avc;

/** Why a recorder is (re)connected to its storage folder; logged with the path. */
public enum PathChangeType {
    /** The recorder is created. */
    INIT,
    /** The periodic storage check found another folder. */
    CHECK,
    /** The storage manager told of a changed disk. */
    NOTIFY,
    /** The car's power went off (ACC off). */
    ACC_OFF
}
