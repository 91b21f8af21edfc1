/*
 * Stores one elevation summary row per trip, keyed by tripId: altitude bounds, ascent and descent
 * totals, sample counts and a state blob. The ignored members work out the net change and an
 * availability test from the stored columns on each call.
 */
package com.elreto.diplus.db.telemetry;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The index on endWallMs must match the one created in THIRD_MIGRATION (3 to 4), or Room's schema check fails
 * after upgrade.
 */
@Entity(indices = {@Index("endWallMs")})
public class TripElevationSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    @PrimaryKey public long tripId;
    public long startWallMs;
    public long endWallMs;
    public int startAltitudeMeters;
    public int endAltitudeMeters;
    public int minAltitudeMeters;
    public int maxAltitudeMeters;
    public int ascentMeters;
    public int descentMeters;
    public int sampleCount;
    public int rejectedSampleCount;
    public int coveragePermille;
    public int source;
    public long validMask;
    public int qualityFlags;
    public int algorithmVersion;
    public boolean closed;
    public int stateCodecVersion;
    // This is the only nullable column, because a byte array maps to a BLOB without NOT NULL,
    // which is what THIRD_MIGRATION creates.
    public byte[] stateBlob;
    public long updatedWallMs;

    @Ignore public boolean available;
    @Ignore public int netChangeMeters;

    // End minus start, so a start of 120 and an end of 95 give -25.
    @Ignore
    public int getNetChangeMeters() {
        return endAltitudeMeters - startAltitudeMeters;
    }

    // True only when there is at least one sample and validMask is non-zero.
    @Ignore
    public boolean isAvailable() {
        return sampleCount > 0 && validMask != 0L;
    }
}
