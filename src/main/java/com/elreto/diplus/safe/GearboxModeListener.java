package com.elreto.diplus.safe;

import android.hardware.bydauto.gearbox.AbsBYDAutoGearboxListener;

/** The gearbox listener (ListenerFactory kind 18): the gear the gearbox reports goes to the data model. */
public final class GearboxModeListener extends AbsBYDAutoGearboxListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;

    public GearboxModeListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) {
        this.api = api;
        this.lt = lt;
    }

    @Override
    public final void onGearboxAutoModeTypeChanged(int type) {
        // Only a change is stored and announced.
        if (api.gear == type) return;
        lt.setGear(type);
    }
}
