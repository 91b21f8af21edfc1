package com.elreto.diplus.host.persistent;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.service.P2000Service;

import app.metrics.SessionTimer;
import fisheye.FisheyeController;

/**
 * Feeds the fisheye session timer from the service's current vehicle data (the car's speed is the
 * model's currentSpeed, as SpeedListener sets it) and hands its windows to the fisheye controller: a
 * window opens the view with its code, an idle source closes it.
 */
public final class FisheyeDataSource implements SessionTimer.MetricSource, SessionTimer.Listener {
    public final P2000Service service;
    public final FisheyeController controller;

    public FisheyeDataSource(P2000Service service, FisheyeController controller) {
        this.service = service;
        this.controller = controller;
    }

    @Override public long getTimestamp() { return service.getData().timestamp; }
    @Override public long getDeadline() { return System.currentTimeMillis(); }
    @Override public boolean isEnabled() { return controller.started; }
    /** Active while the car moves slower than walking pace with a gear engaged. */
    @Override public boolean isActive() { DiplusBYDData data = service.getData(); return data.gear != 0 && data.currentSpeed < 5; }
    @Override public double getRatio() { return service.getData().ratio; }
    @Override public double getAverage() { return service.getData().average; }
    @Override public int getDepth() { return service.getData().gear; }
    @Override public int getCount() { return 0; }
    @Override public int getCapacity() { return 0; }
    @Override public int getMinLevel() { return 0; }
    @Override public int getMaxLevel() { return (int) service.getData().currentSpeed; }
    @Override public SessionTimer.PeakResult createResult(long startTime, long endTime, int baselineMin, int baselineMax, int baselineRatioMin, int baselineRatioMax) {
        int speed = (int) service.getData().currentSpeed;
        boolean matched = speed >= Math.max(baselineMin, 0) && speed <= baselineMax;
        return new SessionTimer.PeakResult(matched, matched ? speed : 0, 0);
    }
    @Override public void onWindow(int code, int flag, int firstValue, int secondValue) { controller.open(code); }
    @Override public void onIdle() { controller.close(); }
}
