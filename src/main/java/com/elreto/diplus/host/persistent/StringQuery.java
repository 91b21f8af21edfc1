package com.elreto.diplus.host.persistent;

import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Reads a vehicle status item by name from the local condition context, formatted as text (with
 * its option label when providerMode asks for it); null when the item is unknown or disabled.
 */
public final class StringQuery implements SafeRunner.ResultTask<String> {
    public final String key;
    public final boolean providerMode;
    public final int kind;

    public StringQuery(String key, boolean providerMode, int kind) {
        this.key = key;
        this.providerMode = providerMode;
        this.kind = kind;
    }

    @Override
    public final String call() {
        return ConditionContext.getInstance().items.formatValue(key, providerMode);
    }
}
