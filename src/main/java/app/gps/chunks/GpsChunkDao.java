/*
 * Room DAO for stored GPS chunks, which are time-bounded pieces of a track ordered by sequence.
 * Several selects return at most 64 or 200 rows and take the last sequence or id seen as a cursor,
 * so callers page by passing the last row's value back. The count and sum queries share the strict
 * endTimeMs < cutoff test with selectOldestEndedBefore.
 */
package app.gps.chunks;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.ArrayList;

@Dao
public interface GpsChunkDao {
    @Insert
    long insertChunk(GpsChunk chunk);

    @Query("SELECT * FROM GpsChunk WHERE trackId = :trackId ORDER BY sequence ASC")
    ArrayList<GpsChunk> selectByTrackId(long trackId);

    /**
     * Pages by sequence rather than OFFSET: start with a value below the first sequence and then
     * pass the last row's sequence to fetch the next 64.
     */
    @Query("SELECT * FROM GpsChunk " +
            "WHERE trackId = :trackId AND sequence > :afterSequence AND endTimeMs > :afterTimeMs " +
            "ORDER BY sequence ASC LIMIT 64")
    ArrayList<GpsChunk> selectByTrackAfterSequence(int afterSequence, long trackId, long afterTimeMs);

    /**
     * Both time bounds are inclusive, so a chunk spanning 100–200 matches the range 200–300
     * because its end of 200 is at least the from value of 200.
     */
    @Query("SELECT * FROM GpsChunk " +
            "WHERE startTimeMs <= :toTimeMs AND endTimeMs >= :fromTimeMs AND id > :afterId " +
            "ORDER BY id ASC LIMIT 64")
    ArrayList<GpsChunk> selectOverlappingAfterId(long fromTimeMs, long toTimeMs, long afterId);

    @Query("SELECT * FROM GpsChunk WHERE endTimeMs < :cutoffTimeMs ORDER BY endTimeMs ASC LIMIT 200")
    ArrayList<GpsChunk> selectOldestEndedBefore(long cutoffTimeMs);

    /**
     * COALESCE turns the NULL that SUM gives over no rows into 0.
     */
    @Query("SELECT COALESCE(SUM(pointCount), 0) FROM GpsChunk WHERE endTimeMs < :cutoffTimeMs")
    long sumPointCountEndedBefore(long cutoffTimeMs);

    @Query("SELECT COUNT(*) FROM GpsChunk WHERE endTimeMs < :cutoffTimeMs")
    long countEndedBefore(long cutoffTimeMs);

    /**
     * Spanning chunks start before the cutoff and end at or after it, so they never overlap the
     * strict endTimeMs < cutoff set returned above.
     */
    @Query("SELECT * FROM GpsChunk " +
            "WHERE startTimeMs < :cutoffTimeMs AND endTimeMs >= :cutoffTimeMs AND id > :afterId " +
            "ORDER BY id ASC LIMIT 200")
    ArrayList<GpsChunk> selectSpanningAfterId(long cutoffTimeMs, long afterId);

    @Update
    int updateChunk(GpsChunk chunk);

    @Delete
    int deleteChunk(GpsChunk chunk);

    /**
     * Returns the number of rows removed, which is 0 when no chunk has that id.
     */
    @Query("DELETE FROM GpsChunk WHERE id = :chunkId")
    int deleteById(long chunkId);

    @Query("SELECT COALESCE(SUM(payloadBytes), 0) FROM GpsChunk WHERE endTimeMs < :cutoffTimeMs")
    long sumPayloadBytesEndedBefore(long cutoffTimeMs);

    @Query("SELECT COUNT(DISTINCT trackId) FROM GpsChunk WHERE startTimeMs < :cutoffTimeMs")
    long countDistinctTracksStartedBefore(long cutoffTimeMs);
}
