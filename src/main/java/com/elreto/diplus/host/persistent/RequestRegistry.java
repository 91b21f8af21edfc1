package com.elreto.diplus.host.persistent;

import android.util.SparseArray;

import com.elreto.diplus.service.P2000Service;

import signal.FixParser;
import signal.Optional;
import signal.SignalIndex;
import signal.SignalSource;

/**
 * The signal source the host installs for conditions and commands: values the host sets itself
 * (such as its mode under 1009) win over the cached signal values, and the position comes from
 * the cached location signal (1005).
 */
public final class RequestRegistry implements SignalSource {
    public final P2000Service service;
    public final SignalIndex cache;
    public final SparseArray<Object> values = new SparseArray<>();

    public RequestRegistry(P2000Service service, SignalIndex cache) {
        this.service = service;
        this.cache = cache;
    }

    /** Drops every value the host has set. */
    public final synchronized void reset() {
        values.clear();
    }

    public final synchronized void put(int id, Object value) {
        values.put(id, value);
    }

    /** Sets the value; true when it differs from the one held before. */
    public final synchronized boolean update(int id, Object value) {
        int index = values.indexOfKey(id);
        boolean changed = index < 0 || !java.util.Objects.equals(values.valueAt(index), value);
        values.put(id, value);
        return changed;
    }

    public final void set(int id, Object value) {
        put(id, value);
    }

    @Override
    public final Optional valueAt(int id) {
        synchronized (this) {
            int index = values.indexOfKey(id);
            if (index >= 0) {
                return Optional.of(values.valueAt(index));
            }
        }
        return cache.lookup(id);
    }

    @Override
    public final Range range() {
        Optional location = cache.lookup(1005);
        if (!location.present) {
            return null;
        }
        FixParser.Fix fix = FixParser.parse(String.valueOf(location.value));
        return fix == null ? null : new Range(fix.longitude, fix.latitude);
    }
}
