/*
 * Immutable snapshot of database state passed as one value. It holds the open, recording and
 * cleanup flags, the track, chunk and point counts, the oldest and newest point times, and the
 * logicalBytes and databaseBytes sizes. The constructor stores its arguments unchanged, so any
 * placeholder used for an empty database, such as for the time range, comes from the caller.
 */
package app.trackdb;

public final class DatabaseStats {

    public final boolean databaseOpen;

    public final boolean recording;

    public final long trackCount;

    public final long chunkCount;

    public final long pointCount;

    public final long oldestPointTimeMs;

    public final long newestPointTimeMs;

    public final long logicalBytes;

    public final long databaseBytes;

    public final boolean cleanupRunning;

    public DatabaseStats(boolean databaseOpen,
                  boolean recording,
                  long trackCount,
                  long chunkCount,
                  long pointCount,
                  long oldestPointTimeMs,
                  long newestPointTimeMs,
                  long logicalBytes,
                  long databaseBytes,
                  boolean cleanupRunning) {

        this.databaseOpen = databaseOpen;
        this.recording = recording;
        this.trackCount = trackCount;
        this.chunkCount = chunkCount;
        this.pointCount = pointCount;
        this.oldestPointTimeMs = oldestPointTimeMs;
        this.newestPointTimeMs = newestPointTimeMs;
        this.logicalBytes = logicalBytes;
        this.databaseBytes = databaseBytes;
        this.cleanupRunning = cleanupRunning;
    }

}
