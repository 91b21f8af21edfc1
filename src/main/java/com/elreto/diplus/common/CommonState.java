package com.elreto.diplus.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Process-wide values that several parts share by name (held in AppUtils.commonState). */
public final class CommonState {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
