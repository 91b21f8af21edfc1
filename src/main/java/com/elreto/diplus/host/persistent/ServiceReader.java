package com.elreto.diplus.host.persistent;

import com.elreto.diplus.service.P2000Service;

import java.util.function.IntSupplier;

/** Reads the vehicle's ACC status from the service's current data each time it is asked. */
public final class ServiceReader implements IntSupplier {
    public final P2000Service service;

    public ServiceReader(P2000Service service) {
        this.service = service;
    }

    @Override
    public final int getAsInt() {
        return service.getData().accStatus;
    }
}
