/*
 * Adapts a VehicleControl to two callback interfaces: as an IVPDCallback, setII passes its three
 * arguments to the delegate and returns its value; as a SafeRunner.Action, each run sends the
 * delegate's finish broadcast with true.
 */
package com.elreto.diplus.host.persistent;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.plugin.IVPDCallback;

/**
 * Plugin callback that forwards its calls to the vehicle control delegate.
 */
public final class VctrlCommandConsumer implements IVPDCallback, SafeRunner.Action {

    public final VehicleControlBase delegate;

    public VctrlCommandConsumer(VehicleControl delegate) {
        this.delegate = delegate;
    }

    @Override
    public int setII(int state, int arg, int sign) {
        return delegate.setII(state, arg, sign);
    }

    @Override
    public void run() {
        delegate.sendFinishBroadcast(true);
    }
}
