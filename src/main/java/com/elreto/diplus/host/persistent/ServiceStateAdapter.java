package com.elreto.diplus.host.persistent;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.service.P2000Service;

import app.guidance.ScopeClickListener;
import signal.Optional;
import signal.SignalIndex;

/**
 * What the ACC state machine reads and does, over the service: the sensor and status readings come
 * from the service's current vehicle data and the host's signal cache, the actions are recorded
 * and a settle or finish takes one vehicle sample through the snapshot task.
 */
public final class ServiceStateAdapter implements ScopeClickListener.SensorState,
        ScopeClickListener.StatusSource, ScopeClickListener.ActionSink {
    public final P2000Service service;
    public final SignalIndex cache;
    public final Runnable snapshotTask;
    public volatile String lastAction = "";
    public volatile int lastFirst = -1;
    public volatile int lastSecond = -1;

    public ServiceStateAdapter(P2000Service service, SignalIndex cache, Runnable snapshotTask) {
        this.service = service;
        this.cache = cache;
        this.snapshotTask = snapshotTask;
    }

    private DiplusBYDData data() {
        return service.getData();
    }

    /** True when the cached signal is present and not 0. */
    private boolean signal(int id) {
        Optional value = cache.lookup(id);
        return value.present && value.value instanceof Number && ((Number) value.value).intValue() != 0;
    }

    // SensorState
    @Override public boolean isLocked() { return data().gear == 1; }
    @Override public int getCount() { return 0; }
    @Override public boolean hasTarget() { return signal(1005); }
    @Override public double getRatio() { return data().ratio; }
    @Override public boolean isStable() { return data().acceleratorDepth == 0; }
    @Override public int getLevel() { return data().fuelLevel; }
    @Override public int getRank() { return 0; }
    @Override public int getIndex() { return 0; }
    @Override public int getMode() { return (int) data().state; }
    @Override public boolean isSettled() { return data().acceleratorDepth == 0; }
    @Override public boolean isReady() { return data().accStatus != 255; }
    @Override public boolean hasSignal() { return signal(1001); }
    @Override public boolean isEnabled() { return service.initialized; }

    // StatusSource
    @Override public boolean isRunning() { return service.initialized; }
    @Override public boolean isPaused() { return !service.awake; }
    @Override public boolean isActive() { int acc = data().accStatus; return acc != 0 && acc != 255; }
    @Override public int getState() { return data().accStatus; }

    // ActionSink
    @Override public void onStart() { lastAction = "start"; }
    @Override public void onStop() { lastAction = "stop"; }
    @Override public void onRange(int range, int value) {
        lastAction = "range";
        if (range == 1) {
            lastFirst = value;
        } else {
            lastSecond = value;
        }
    }
    @Override public void onReset() { lastAction = "reset"; lastFirst = -1; lastSecond = -1; }
    @Override public void onHold() { lastAction = "hold"; }
    @Override public void onSettle() { lastAction = "settle"; snapshotTask.run(); }
    @Override public void onAdjust(int first, int second) { lastAction = "adjust"; lastFirst = first; lastSecond = second; }
    @Override public void onFinish() { lastAction = "finish"; snapshotTask.run(); }
}
