package com.elreto.diplus.service;

import java.util.Collection;
import java.util.function.Function;

/**
 * Where the key map (mode 0) and the key router (mode 1) send the commands bound to a key: the
 * main service hands them to the logic host, and the answer tells whether they were taken.
 */
public final class KeyMapListener implements Function<Collection<String>, Boolean> {
    public final MainService service;
    public final int mode;

    public KeyMapListener(MainService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public Boolean apply(Collection<String> commands) {
        return commands != null && !commands.isEmpty() && service.handleBatch(commands);
    }
}
