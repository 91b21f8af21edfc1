package com.elreto.diplus.host.persistent;

import java.util.concurrent.Callable;

/**
 * Reads one boolean of the host on the main thread for the web API: kind 0 a flag, 1 an option,
 * 2 a status, each by its reference through the host's string values; true for "true" or "1".
 */
public final class QueryTask implements Callable<Object> {
    public final PersistentLogicHost host;
    public final boolean useClassName;
    public final String ref;
    public final int kind;

    public QueryTask(PersistentLogicHost host, boolean useClassName, String ref, int kind) {
        this.host = host;
        this.useClassName = useClassName;
        this.ref = ref;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        String value = host.getStringValue(ref, useClassName);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
