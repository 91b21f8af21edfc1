package com.elreto.diplus.safe;

import app.byd.panorama.PanoramaDevice;

import com.elreto.diplus.service.P2000Service;

/**
 * The logic host's vehicle control, handed to the command layer; it also sets the panorama
 * screen mode (5 on, 0 off).
 */
public final class CarBridge extends P2000Service.ServiceControl {
    public CarBridge(P2000Service service) {
        super(service);
    }

    public final void setScreenMode(int mode) {
        PanoramaDevice.getInstance(service.controlContext).setScreenMode(mode);
    }
}
