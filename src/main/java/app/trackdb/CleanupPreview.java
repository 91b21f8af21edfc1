/*
 * Immutable value holding a cutoff time and the figures given for a cleanup preview: tracks,
 * chunks, points and logical bytes, plus a partial-chunk flag. The constructor stores them
 * unchecked.
 */
package app.trackdb;

public final class CleanupPreview {

    public final long cutoffTimeMs;

    public final long tracksAffected;

    public final long chunksAffected;

    public final long pointsToDelete;

    public final long logicalBytesToDelete;

    public final boolean hasPartialChunk;

    public CleanupPreview(long cutoffTimeMs, long tracksAffected,
                   long chunksAffected, long pointsToDelete,
                   long logicalBytesToDelete, boolean hasPartialChunk) {

        this.cutoffTimeMs = cutoffTimeMs;
        this.tracksAffected = tracksAffected;
        this.chunksAffected = chunksAffected;
        this.pointsToDelete = pointsToDelete;
        this.logicalBytesToDelete = logicalBytesToDelete;
        this.hasPartialChunk = hasPartialChunk;
    }

}
