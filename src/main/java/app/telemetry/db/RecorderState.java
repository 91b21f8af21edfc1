package app.telemetry.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Keyed the same way as ProjectionCheckpoint. It stores the recorder's status, read position and
 * record count plus the last wall-clock and elapsed-time stamps.
 */
@Entity(tableName = "RecorderState")
public final class RecorderState {
    @NonNull
    @PrimaryKey
    public String key;
    public int version;
    public int status;
    public long sourceSegmentId;
    public long sourceOffset;
    public long recordCount;
    @ColumnInfo(name = "last_wall_ms")
    public long lastWallMs;
    /**
     * Elapsed time is monotonic, while wall time can jump, so the two together let the recorder
     * spot a clock change.
     */
    @ColumnInfo(name = "last_elapsed_ms")
    public long lastElapsedMs;
    @ColumnInfo(name = "updated_wall_ms")
    public long updatedWallMs;
    public byte[] data;
}
