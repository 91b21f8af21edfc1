/*
 * Holds the recording progress row. Every instance carries stateId 1, so each REPLACE insert
 * overwrites that same row.
 */
package app.gps.chunks;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "GpsRecordingState")
public final class RecordingStateEntity {

    @PrimaryKey
    public final int stateId = 1;

    public long activeTrackId;

    public int nextChunkSequence;

    public long lastPointTimeMs;

    public long lastElapsedTimeMs;

    public long updatedAtMs;
}
