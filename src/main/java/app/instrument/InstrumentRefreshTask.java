/*
 * Refreshes an InstrumentProjectionManager. Kind 0 just calls onFirstSource. Other kinds recompute
 * bounds and regions under the manager's lock; when there is no session or nothing changed they
 * fall back to onFirstSource. Otherwise they record the new values and hand the session a
 * PendingConfig under the session's own lock.
 */
package app.instrument;

import com.elreto.diplus.display.instrument.InstrumentProjectionManager;
import com.elreto.diplus.display.instrument.ProjectionSession;

import java.util.Arrays;

public final class InstrumentRefreshTask implements Runnable {
    public final InstrumentProjectionManager instrument;
    public final int kind;

    public InstrumentRefreshTask(InstrumentProjectionManager instrument, int kind) {
        this.kind = kind;
        this.instrument = instrument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> instrument.onFirstSource();
            default -> {
                var manager = instrument;
                synchronized (manager) {
                    var rect = manager.computeBounds();
                    // No bounds means nothing to project yet, so the task ends without touching
                    // the session.
                    if (rect == null) {
                        return;
                    }
                    var nextRegions = manager.collectRegions();
                    // Comparing with the last bounds and regions means a new pending config
                    // appears only on real change.
                    if (manager.session == null || rect.equals(manager.lastRect) && Arrays.equals(nextRegions, manager.lastRegions)) {
                        manager.onFirstSource();
                        return;
                    }
                    manager.lastRect = rect;
                    manager.lastRegions = nextRegions;
                    var session = manager.session;
                    var config = manager.createConfig(rect);
                    synchronized (session) {
                        // Overwrites any earlier pending config the session has not consumed yet.
                        session.pendingConfig = new ProjectionSession.PendingConfig(config, nextRegions);
                    }
                }
            }
        }
    }
}
