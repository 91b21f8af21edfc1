package app.telemetry.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Holds one row per key, with the read position in the source (segment id and offset) plus an
 * opaque payload, so work can resume there.
 */
@Entity(tableName = "ProjectionCheckpoint")
public final class ProjectionCheckpoint {
    /**
     * Room needs a non-null String primary key, and saving the same key again targets the same
     * row.
     */
    @NonNull
    @PrimaryKey
    public String key;
    public int version;
    public long sourceSegmentId;
    public long sourceOffset;
    @ColumnInfo(name = "updated_wall_ms")
    public long updatedWallMs;
    public byte[] data;
}
