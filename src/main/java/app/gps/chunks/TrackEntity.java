/*
 * Describes one GpsTrack row: its time span in wall-clock and elapsed milliseconds, chunk and
 * point totals, latitude and longitude bounds, size and codec bookkeeping, and a sealed flag.
 * startTimeMs and endTimeMs are indexed, which serves the time-ordered queries in TrackDao.
 */
package app.gps.chunks;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "GpsTrack",
        indices = {
                @Index("startTimeMs"),
                @Index("endTimeMs")
        }
)
public final class TrackEntity {

    // A value of 0 lets the insert's nullif hand key assignment to SQLite.
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long sessionId;

    public long startTimeMs;

    public long endTimeMs;

    public long startElapsedTimeMs;

    public long endElapsedTimeMs;

    public int chunkCount;

    public long pointCount;

    public long minLatitudeE6;

    public long maxLatitudeE6;

    public long minLongitudeE6;

    public long maxLongitudeE6;

    public long logicalBytes;

    public int codecVersion;

    public boolean sealed;

    public long updatedAtMs;
}
