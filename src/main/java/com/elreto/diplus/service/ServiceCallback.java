package com.elreto.diplus.service;

/**
 * What the signed logic host is told by its host probe (mode 0: the probe lease was lost) and by
 * its P2000Service (mode 1: the service ended): either way the host stops.
 */
public final class ServiceCallback implements Runnable {
    public final SignedLogicHostService service;
    public final int mode;

    public ServiceCallback(SignedLogicHostService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public void run() {
        android.util.Log.w("SignedHost", mode == 0 ? "host probe lost" : "logic host ended");
        service.mainHandler.post(service::stopHost);
    }
}
