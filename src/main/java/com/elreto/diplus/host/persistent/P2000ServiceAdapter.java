package com.elreto.diplus.host.persistent;

import com.elreto.diplus.service.P2000Service;

/** The telemetry recorders' handle on the service they read the car through. */
public final class P2000ServiceAdapter {
    public final P2000Service service;

    public P2000ServiceAdapter(P2000Service service) {
        this.service = service;
    }
}
