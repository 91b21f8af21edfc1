package app.http.server;

import com.elreto.diplus.safe.SafeRunner;

/**
 * A paged read of the trip store, newest first from the before cursor: mode 1 its trips, else its charging records.
 */
public final class QueryTask implements SafeRunner.ResultTask<Object> {
    public final RecordingManager manager;
    public final long before;
    public final int limit;
    public final int mode;

    public QueryTask(RecordingManager manager, long before, int limit, int mode) {
        this.manager = manager;
        this.before = before;
        this.limit = limit;
        this.mode = mode;
    }

    @Override
    public Object call() {
        // Mode 1 is /api/trips: the store's trips (listStatistics is its charging records).
        if (mode == 1) {
            return manager.host.getDatabaseHolder().listTrips(limit, before);
        }
        return manager.host.getDatabaseHolder().listStatistics(limit, before);
    }
}
