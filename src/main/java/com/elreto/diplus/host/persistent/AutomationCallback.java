package com.elreto.diplus.host.persistent;

import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import java.util.function.Consumer;

/**
 * Told by the fisheye automation store when its config was loaded or replaced: while the host runs
 * it subscribes again (the rules may read other signals now) and re-evaluates whether automation is
 * active.
 */
public final class AutomationCallback implements Consumer<FisheyeAutomationConfig> {
    public final PersistentLogicHost host;
    public final P2000Service service;

    public AutomationCallback(PersistentLogicHost host, P2000Service service) {
        this.host = host;
        this.service = service;
    }

    @Override
    public final void accept(FisheyeAutomationConfig config) {
        if (!host.running) {
            return;
        }
        host.updateActiveIds(false);
        host.updateAutomationState();
    }
}
