package com.elreto.diplus.host.persistent;

import java.util.function.IntConsumer;

/**
 * Kind 1: tells the host's triggers that one signal of a received batch changed, while the host
 * runs; a changed location (1005) is taken as the car's new position first.
 */
public final class PersistentEventDispatcher implements IntConsumer {
    public final PersistentLogicHost host;
    public final int kind;

    public PersistentEventDispatcher(PersistentLogicHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void accept(int signalId) {
        if (!host.running) {
            return;
        }
        if (signalId == 1005) {
            host.onLocationSignal();
        }
        host.triggerRegistry.onValueChanged(signalId);
    }
}
