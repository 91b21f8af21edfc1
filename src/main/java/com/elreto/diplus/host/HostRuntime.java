package com.elreto.diplus.host;

import android.os.Handler;

import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.safe.DiplusDataService;

/**
 * The main service's hold on the logic host: the thread its host steps run on (handler), the
 * coordinator that launches and binds the host, the store of the signed host's state, the bound
 * client while there is one and the last status. status, when set, wins over the store's.
 */
public final class HostRuntime {
    public final Handler handler;
    public final LogicHostCoordinator coordinator;
    public final HostStateStore store;
    public volatile DiplusDataService client;
    public volatile LogicHostStatus status;
    public volatile boolean stopping;

    public HostRuntime(Handler handler, LogicHostCoordinator coordinator, HostStateStore store) {
        this.handler = handler;
        this.coordinator = coordinator;
        this.store = store;
    }
}
