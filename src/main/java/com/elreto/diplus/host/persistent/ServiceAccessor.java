package com.elreto.diplus.host.persistent;

import com.elreto.diplus.service.P2000Service;

import java.util.function.Supplier;

/**
 * Reads one thing of the service when asked, so a replaced value is always seen: kind 0 the main
 * service binder (null while none is bound), kind 1 the current vehicle data.
 */
public final class ServiceAccessor implements Supplier {
    public final P2000Service service;
    public final int kind;

    public ServiceAccessor(P2000Service service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        if (kind == 0) {
            return service.getMainService();
        }
        return service.getData();
    }
}
