package app.telemetry.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Keyed the same way as ProjectionCheckpoint. It stores the recorder's open segment, sequence and
 * serialized machine state plus the last wall-clock and elapsed-time stamps.
 */
@Entity(tableName = "RecorderState")
public final class RecorderState {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "stateKey")
    public String recorderName;
    @ColumnInfo(name = "activeSegmentId")
    public long segmentId;
    @ColumnInfo(name = "sourceGeneration")
    public long sequence;
    @ColumnInfo(name = "last_wall_ms")
    public long lastWallTimeMs;
    /**
     * Elapsed time is monotonic, while wall time can jump, so the two together let the recorder
     * spot a clock change.
     */
    @ColumnInfo(name = "last_elapsed_ms")
    public long lastElapsedTimeMs;
    @ColumnInfo(name = "pendingDisconnectWallMs")
    public long sessionStartMs;
    @ColumnInfo(name = "activeState")
    public byte[] machineState;
    @ColumnInfo(name = "stateCodecVersion")
    public int formatVersion;
    public int algorithmVersion;
    @ColumnInfo(name = "updated_wall_ms")
    public long updatedWallMs;
}
