package com.elreto.diplus.host.persistent;

import app.telemetry.db.TelemetryDao;

import com.elreto.diplus.common.GsonFactory;

import java.util.concurrent.Callable;

public final class RebuildScopeTask implements Callable<String> {

    public final PersistentTelemetryHost host;
    public final String scope;
    public final long threshold;

    @Override
    public String call() {
        PersistentTelemetryHost host = this.host;
        String scope0 = this.scope;
        long threshold = this.threshold;
        PersistentTelemetryHost.RebuildTask task = host.rebuildTask;
        // An active rebuild is returned as is instead of starting a second one.
        if (task == null || !task.isActive()) {
            long taskId = host.lastCleanupMs.incrementAndGet();
            VehicleTelemetryRecorder recorder = host.segmentRecorder;
            if (recorder.dao == null) {
                throw new IllegalStateException("telemetry database unavailable");
            }
            String scope2;
            if (scope0 != null) {
                // A scope made only of whitespace counts as "all"
                int length = scope0.length();
                int i = 0;
                boolean blank;
                while (true) {
                    if (i >= length) {
                        blank = true;
                        break;
                    }
                    int codePoint = scope0.codePointAt(i);
                    if (!Character.isWhitespace(codePoint)) {
                        blank = false;
                        break;
                    }
                    i += Character.charCount(codePoint);
                }
                // Blank or null scope means "all"; any other value is trimmed, then must be all,
                // charging or trip.
                scope2 = blank ? "all" : scope0.trim();
            } else {
                scope2 = "all";
            }
            if (!"all".equals(scope2) && !"charging".equals(scope2) && !"trip".equals(scope2)) {
                throw new IllegalArgumentException("unsupported rebuild scope: " + scope2);
            }
            recorder.flushPending();
            TelemetryDao dao = recorder.dao;
            // A threshold of zero or less starts from the first segment; otherwise from the first
            // closed segment at or after the threshold.
            long initialFirstSegmentId = threshold <= 0 ? dao.getMinSegmentId() : dao.getMinClosedSegmentIdFrom(threshold);
            long maxSegmentId = dao.getMaxClosedSegmentId();
            // No closed segment after the threshold sets the end to 0, so nothing is replayed.
            if (threshold > 0 && initialFirstSegmentId == 0) {
                maxSegmentId = 0;
            }
            if (initialFirstSegmentId > 0) {
                long lastProcessedId = 0;
                if ("all".equals(scope2) || "charging".equals(scope2)) {
                    lastProcessedId = Math.max(0L, dao.getChargingSessionLastSegmentId(initialFirstSegmentId));
                }
                if ("all".equals(scope2) || "trip".equals(scope2)) {
                    lastProcessedId = Math.max(lastProcessedId, dao.getTripProjectionLastSegmentId(initialFirstSegmentId));
                }
                // Segments already covered by the selected projections are skipped; for example
                // with the last processed segment at 40 and start 10, replay starts at 41.
                if (lastProcessedId >= initialFirstSegmentId) {
                    initialFirstSegmentId = lastProcessedId + 1;
                }
            }
            // The start is at least 1 even when no segment was found.
            long firstSegmentId = Math.max(1, initialFirstSegmentId);
            VehicleTelemetryRecorder.SegmentReplay replay = recorder.new SegmentReplay(scope2, firstSegmentId, maxSegmentId);
            task = new PersistentTelemetryHost.RebuildTask(taskId, scope2, threshold, replay);
            host.rebuildTask = task;
            host.executor.execute(new AuthCheck(host, task, 0));
        }
        return GsonFactory.getInstance().toJson(PersistentTelemetryHost.RebuildTask.toMap(task));
    }

    public RebuildScopeTask(PersistentTelemetryHost host, String scope, long threshold) {
        this.host = host;
        this.scope = scope;
        this.threshold = threshold;
    }
}
