package app.gps.chunks;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One stored block of a GPS track: the encoded points of a run of fixes (payload), with the time
 * span, the point count and the bounding box (degrees times 1e6) so queries need not decode it.
 */
@Entity(tableName = "GpsChunk",
        indices = {@Index(value = {"trackId", "sequence"}, unique = true),
                @Index("startTimeMs"), @Index("endTimeMs")})
public final class GpsChunk {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long trackId;
    public long sessionId;
    public int sequence;
    public long startTimeMs;
    public long endTimeMs;
    public long startElapsedTimeMs;
    public long endElapsedTimeMs;
    public int pointCount;
    public long minLatitudeE6;
    public long maxLatitudeE6;
    public long minLongitudeE6;
    public long maxLongitudeE6;
    public int payloadBytes;
    public long crc32;
    public int codecVersion;
    public byte[] payload;
}
