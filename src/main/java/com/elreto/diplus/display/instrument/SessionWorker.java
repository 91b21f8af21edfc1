/*
 * Runs either a session's output thread (mode 0) or its watchdog (any other mode). The output
 * thread prepares the link and connects. It then restarts `streamFrames` after applying any
 * pending config until the session closes, with a watchdog scheduled every 5 s. Its cleanup closes
 * the socket and queue, releases both display holders and posts `SessionEndedTask` to the manager.
 */
package com.elreto.diplus.display.instrument;

import android.util.Log;

import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.instrument.DeviceReadySupplier;
import app.instrument.OwnCastConnector;
import app.audio.CallbackDispatcher;

public final class SessionWorker implements Runnable {

    public final int mode;
    public final ProjectionSession session;

    public SessionWorker(ProjectionSession session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final ProjectionSession session = this.session;
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                boolean diagnostics = false;
                try {
                    // Uses the session's preparation object, which the manager reuses for later
                    // sessions until `onSourcesEmpty` replaces it.
                    InstrumentLink.prepare(session.preparation, session.service, new DeviceReadySupplier(session, 0));
                    // Skips connecting when the session closed during preparation.
                    if (!session.closed) {
                        OwnCastProtocol protocol = OwnCastConnector.connect(session.service, session.projectionConfig.authorization, new DeviceReadySupplier(session, 1), new CallbackDispatcher(session, 7));
                        session.statusText = protocol.deviceName;
                        // Resets the timestamp before the watchdog starts, so its 10 s is measured
                        // from connect.
                        session.lastSentNanos = System.nanoTime();
                        scheduler.scheduleAtFixedRate(new SessionWorker(session, 1), 5, 5, TimeUnit.SECONDS);
                        // `streamFrames` returns on close or on a frame-rate change; the next pass
                        // applies the pending config and starts a new stream.
                        while (!session.closed) {
                            session.applyPendingConfig();
                            session.streamFrames(protocol);
                        }
                    }
                } catch (Exception error) {
                    // Exceptions after close come from closing the socket or queue, so only a
                    // failure while open counts for diagnostics.
                    diagnostics = !session.closed;
                    session.unauthorized = error instanceof OwnCastProtocol.Unauthorized;
                    session.missingUsb = error instanceof OwnInstrumentPreparation.MissingUsb;
                    if (diagnostics) {
                        Log.w("OwnInstrument", "正式投屏会话结束: " + error.getClass().getSimpleName());
                    }
                } finally {
                    Socket current = session.socket;
                    if (current != null) {
                        try {
                            current.close();
                        } catch (Exception ignored) {
                        }
                    }
                    scheduler.shutdownNow();
                    session.frameQueue.close();
                    // Releasing ownership lets the holders accept the manager's next session.
                    session.sharedDisplays.releaseOwner(session);
                    session.ownDisplays.releaseOwner(session);
                    InstrumentProjectionManager.SessionHolder holder = (InstrumentProjectionManager.SessionHolder) session.listener;
                    holder.manager.service.postBackground(new SessionEndedTask(holder, diagnostics));
                }
                return;
            default:
                // Watchdog: drop the connection after 10 seconds without activity.
                ProjectionSession session2 = this.session;
                // 10,000,000,000 ns is 10 s; closing the socket makes blocked I/O in the stream
                // fail, which ends the output thread through its catch.
                if (System.nanoTime() - session2.lastSentNanos >= 10_000_000_000L) {
                    Socket current2 = session2.socket;
                    if (current2 != null) {
                        try {
                            current2.close();
                        } catch (Exception ignored2) {
                        }
                    }
                }
        }
    }

}
