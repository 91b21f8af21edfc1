package com.elreto.diplus.host.persistent;

/** The last mode the host published as signal 1009; startLogic sets it to -1000 (none yet). */
public final class StatusHolder {
    public int value;
}
