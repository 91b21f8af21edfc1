/*
 * Runs 2000 ms after a ChargeCounterSampler found no level on attempt 0, requesting a new sample
 * with the same token, deadline and charging flag but attempt 1, so the next sampler result cannot
 * schedule another retry.
 */
package com.elreto.diplus.host.persistent;

public final class RetrySampleTask implements Runnable {

    public final ChargeCurveRecorder range;
    public final long token;
    public final boolean flag;
    public final long deadline;

    @Override
    public void run() {
        ChargeCurveRecorder range = this.range;
        long token = this.token;
        boolean charging = this.flag;
        long deadline = this.deadline;
        range.requestSample(token, 1, deadline, charging);
    }

    public RetrySampleTask(ChargeCurveRecorder range, long token, boolean flag, long deadline) {
        this.range = range;
        this.token = token;
        this.flag = flag;
        this.deadline = deadline;
    }
}
