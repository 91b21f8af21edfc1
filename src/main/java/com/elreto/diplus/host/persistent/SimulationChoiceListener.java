package com.elreto.diplus.host.persistent;

import java.io.File;
import java.util.function.Predicate;

import app.storage.FreeSpaceKeeper;

/**
 * Kind 1: the free-space keeper's filter of files it must not delete: temporary files still
 * recent at the time given (see FreeSpaceKeeper.isRecentTempFile).
 */
public final class SimulationChoiceListener implements Predicate<Object> {
    public final long now;
    public final int kind;

    public SimulationChoiceListener(long now, int kind) {
        this.now = now;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object file) {
        return FreeSpaceKeeper.isRecentTempFile((File) file, now);
    }
}
