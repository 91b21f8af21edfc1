package com.elreto.diplus.service;

import android.content.Context;

/** The context through which the logic host reaches the vehicle's services (BydDevice, the HTTP API). */
public class VehicleClient extends ControlContext {
    public VehicleClient(Context base, String packageName) {
        super(base, packageName);
    }
}
