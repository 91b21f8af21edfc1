/*
 * Decides what to do with one stored GPS chunk given a retention cutoff. It decodes the chunk,
 * keeps points timed at or after the cutoff, and reports whether the chunk stays, goes or must be
 * rewritten, with the number of removed points and freed bytes.
 */
package com.elreto.logic.telemetry.gps;

import app.trackdb.GpsPoint;

import java.util.ArrayList;
import java.util.List;

public final class GpsCleanupPlanner {

    /**
     * A corrupt chunk makes decode throw IllegalArgumentException, which propagates to the caller.
     */
    public static CleanupPlan planCleanup(long startTimeMs,
                                          long endTimeMs,
                                          byte[] encodedChunk,
                                          long retentionStartMs) {
        List<GpsPoint> decoded = GpsChunkCodec.decode(encodedChunk);
        ArrayList<GpsPoint> retained = new ArrayList<>(decoded.size());
        for (GpsPoint point : decoded) {
            if (point.getPointTimeMs() >= retentionStartMs) {
                retained.add(point);
            }
        }
        // Every point is older than the cutoff, so the whole chunk and all its encoded bytes are
        // freed.
        if (retained.isEmpty()) {
            return new CleanupPlan(Action.DELETE,
                    decoded.size(),
                    encodedChunk.length,
                    null);
        }
        if (retained.size() == decoded.size()) {
            return new CleanupPlan(Action.KEEP,
                    0L,
                    0L,
                    null);
        }
        GpsChunkCodec.ChunkSummary rewrite = GpsChunkCodec.summarize(retained);
        // The new first point is stored in full rather than as a delta, so the rewrite is not
        // guaranteed to be smaller, and the saving is clamped at zero. Dropping 3 of 10 points
        // reports removedCount 3.
        int rewriteBytes = Math.max(0, encodedChunk.length - rewrite.encoded.length);
        return new CleanupPlan(Action.REWRITE,
                decoded.size() - retained.size(),
                rewriteBytes,
                rewrite);
    }

    public enum Action {
        KEEP,
        DELETE,
        REWRITE
    }

    public static final class CleanupPlan {

        public final Action action;
        public final long removedCount;
        public final long freedBytes;
        public final GpsChunkCodec.ChunkSummary rewrite;

        public CleanupPlan(Action action,
                           long removedCount,
                           long freedBytes,
                           GpsChunkCodec.ChunkSummary rewrite) {
            this.action = action;
            this.removedCount = removedCount;
            this.freedBytes = freedBytes;
            this.rewrite = rewrite;
        }
    }
}
