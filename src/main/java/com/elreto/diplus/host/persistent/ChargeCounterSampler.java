package com.elreto.diplus.host.persistent;

import com.elreto.logic.telemetry.vehicle.ChargeCounterRange;

import app.byd.DiagnosticSession;

import java.util.concurrent.TimeUnit;

/**
 * Handles one charge counter reading and retries once after 2 s if the reading is missing.
 */
public final class ChargeCounterSampler implements Runnable {

    public final ChargeCurveRecorder range;
    public final long token;
    public final boolean flag;
    public final long deadline;
    public final int attempt;
    public final DiagnosticSession.DiagnosticResult sample;

    @Override
    public void run() {
        ChargeCurveRecorder range = this.range;
        long token = this.token;
        boolean charging = this.flag;
        long deadline = this.deadline;
        int retryCount = this.attempt;
        DiagnosticSession.DiagnosticResult result = this.sample;
        // Results for an old tick token or past the deadline are dropped.
        if (token != range.lastTick) {
        } else if (range.clock.getAsLong() > deadline) {
        } else {
            int level = -1;
            int[] chargePackV16 = result == null ? null : result.payload;
            // The level is read from index 4; shorter data counts as missing.
            if (chargePackV16 != null && chargePackV16.length > 4) {
                level = chargePackV16[4];
            }
            if (level >= 0) {
                range.chargeRange = ChargeCounterRange.sample(result.timestamp, level, charging);
                range.alarm.run();
            } else if (retryCount == 0) {
                long now = range.clock.getAsLong();
                // A retry is scheduled only if it would run before the deadline, and
                // RetrySampleTask asks with attempt 1 so it never retries again.
                if (now + 2000L < deadline) {
                    range.executor.schedule(new RetrySampleTask(range, token, charging, deadline), 2000L, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    public ChargeCounterSampler(ChargeCurveRecorder range, long token, boolean flag, long deadline, int attempt, DiagnosticSession.DiagnosticResult sample) {
        this.range = range;
        this.token = token;
        this.flag = flag;
        this.deadline = deadline;
        this.attempt = attempt;
        this.sample = sample;
    }
}
