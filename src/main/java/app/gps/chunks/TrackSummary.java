/*
 * Receives the single aggregate row of TrackDao.getSummary, one field per column alias.
 */
package app.gps.chunks;

public final class TrackSummary {
    public long trackCount;

    public long chunkCount;

    public long pointCount;

    public long oldestPointTimeMs;

    public long newestPointTimeMs;

    public long logicalBytes;
}
