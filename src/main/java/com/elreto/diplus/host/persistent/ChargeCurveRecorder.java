package com.elreto.diplus.host.persistent;

import app.byd.DiagnosticSession;

import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.telemetry.vehicle.ChargeCounterRange;
import com.elreto.logic.telemetry.vehicle.ChargeSignalResolver;

import java.util.concurrent.ScheduledExecutorService;
import java.util.function.LongSupplier;

/**
 * Follows the charging sessions and reads the battery's charge counter when a session changes:
 * each change issues a new tick, and a diagnostic read for that tick runs until its deadline
 * (one retry after 2 s). A reading sets chargeRange and runs the alarm; readings for an older
 * tick are dropped. All of it runs on the telemetry executor.
 */
public final class ChargeCurveRecorder {
    public final P2000ServiceAdapter access;
    public final ScheduledExecutorService executor;
    public final Runnable alarm;
    public final ChargeSignalResolver signalResolver = new ChargeSignalResolver();
    public final LongSupplier clock = new ClockSource(0);
    public long lastTick;
    public volatile ChargeCounterRange chargeRange;
    public DiagnosticSession session;

    public ChargeCurveRecorder(P2000Service service, ScheduledExecutorService executor, Runnable alarm) {
        this.access = new P2000ServiceAdapter(service);
        this.executor = executor;
        this.alarm = alarm;
    }

    /** Starts the read for this tick on the executor. */
    public final void scheduleIdleCheck(long token, int attempt, long deadline, boolean charging) {
        executor.execute(() -> requestSample(token, attempt, deadline, charging));
    }

    /**
     * Reads the charge counter once for this tick. The result, or a failed read (as a missing
     * reading), goes to ChargeCounterSampler on the executor, which keeps it or retries.
     */
    public final void requestSample(long token, int attempt, long deadline, boolean charging) {
        if (token != lastTick || clock.getAsLong() > deadline) {
            return;
        }
        closeSession();
        P2000Service service = access.service;
        try {
            DiagnosticSession next = new DiagnosticSession(service.controlContext,
                    service.identity.callerId,
                    result -> {
                        closeSession();
                        executor.execute(new ChargeCounterSampler(this, token, charging, deadline, attempt, result));
                    },
                    () -> {
                        closeSession();
                        executor.execute(new ChargeCounterSampler(this, token, charging, deadline, attempt, null));
                    },
                    true);
            session = next;
            next.start();
        } catch (RuntimeException e) {
            closeSession();
            executor.execute(new ChargeCounterSampler(this, token, charging, deadline, attempt, null));
        }
    }

    public final synchronized void closeSession() {
        DiagnosticSession current = session;
        session = null;
        if (current != null) {
            current.close();
        }
    }
}
