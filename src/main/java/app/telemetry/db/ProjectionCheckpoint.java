package app.telemetry.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Holds one row per key, with the last closed source segment and the active projection id plus an
 * opaque state, so work can resume there.
 */
@Entity(tableName = "ProjectionCheckpoint")
public final class ProjectionCheckpoint {
    /**
     * Room needs a non-null String primary key, and saving the same key again targets the same
     * row.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "projectionType")
    public String projectionKey;
    @ColumnInfo(name = "projectionVersion")
    public int version;
    @ColumnInfo(name = "lastClosedSegmentId")
    public long sourceSegmentId;
    @ColumnInfo(name = "activeProjectionId")
    public long sessionId;
    @ColumnInfo(name = "updated_wall_ms")
    public long updatedWallMs;
    public byte[] state;
}
