/*
 * Immutable value reporting one cleanup run: the cutoff, the counts of tracks, chunks, points and
 * logical bytes deleted, and the database sizes before and after. The constructor copies every
 * argument unchecked, so callers must supply consistent figures.
 */
package app.trackdb;

public final class CleanupResult {

    public final long cutoffTimeMs;

    public final long deletedTracks;

    public final long deletedChunks;

    public final long deletedPoints;

    public final long deletedLogicalBytes;

    public final long databaseBytesBefore;

    public final long databaseBytesAfter;

    public CleanupResult(long cutoffTimeMs, long deletedTracks,
                  long deletedChunks, long deletedPoints,
                  long deletedLogicalBytes,
                  long databaseBytesBefore, long databaseBytesAfter) {

        this.cutoffTimeMs = cutoffTimeMs;
        this.deletedTracks = deletedTracks;
        this.deletedChunks = deletedChunks;
        this.deletedPoints = deletedPoints;
        this.deletedLogicalBytes = deletedLogicalBytes;
        this.databaseBytesBefore = databaseBytesBefore;
        this.databaseBytesAfter = databaseBytesAfter;
    }

}
