package com.elreto.diplus.so.fd;

/** Called from the native event-fd loop (Native.fdInit) each time the fd is signalled. */
public interface EventListener {
    void onEvent();
}
