/*
 * Declares the Room queries that store, look up, page through, summarize and delete GpsTrack rows,
 * with paging and listing ordered by end time.
 */
package app.gps.chunks;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.ArrayList;

@Dao
public interface TrackDao {

    @Insert
    long insertTrack(final TrackEntity track);

    @Update
    int updateTrack(final TrackEntity track);

    @Query("SELECT * FROM GpsTrack WHERE id = :id LIMIT 1")
    @Nullable
    TrackEntity getTrackById(long id);

    @Query("SELECT * FROM GpsTrack ORDER BY endTimeMs DESC LIMIT :limit")
    ArrayList<TrackEntity> listRecentTracks(int limit);

    /**
     * Pages backwards: passing the oldest endTimeMs from the previous page fetches the next older
     * tracks, and the strict "<" leaves out that boundary row.
     */
    @Query("SELECT * FROM GpsTrack WHERE endTimeMs < :beforeTimeMs ORDER BY endTimeMs DESC LIMIT :limit")
    ArrayList<TrackEntity> listTracksEndedBefore(final int limit, final long beforeTimeMs);

    /**
     * On an empty GpsTrack table, COALESCE turns each NULL aggregate into 0. chunkCount counts
     * every GpsChunk row, whatever track it belongs to.
     */
    @androidx.room.Query(
            "SELECT "
                    + "COUNT(*) AS trackCount, "
                    + "(SELECT COUNT(*) FROM GpsChunk) AS chunkCount, "
                    + "COALESCE(SUM(pointCount), 0) AS pointCount, "
                    + "COALESCE(MIN(startTimeMs), 0) AS oldestPointTimeMs, "
                    + "COALESCE(MAX(endTimeMs), 0) AS newestPointTimeMs, "
                    + "COALESCE(SUM(logicalBytes), 0) AS logicalBytes "
                    + "FROM GpsTrack")
    TrackSummary getSummary();

    /**
     * Returns the number of deleted rows, so 0 means no track had that id.
     */
    @Query("DELETE FROM GpsTrack WHERE id = :trackId")
    int deleteTrack(final long trackId);
}
