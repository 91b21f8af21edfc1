package com.elreto.diplus.host.persistent;

import java.util.function.BiFunction;

/**
 * Resolves the variables of command text for the command runner: the current value of a vehicle
 * status item by name, as the host reads it (null when unknown or the host is not running).
 */
public final class InstrumentListener implements BiFunction<String, Boolean, String> {
    public final PersistentLogicHost host;

    public InstrumentListener(PersistentLogicHost host) {
        this.host = host;
    }

    @Override
    public final String apply(String key, Boolean providerMode) {
        return host.getStringValue(key, providerMode != null && providerMode);
    }
}
