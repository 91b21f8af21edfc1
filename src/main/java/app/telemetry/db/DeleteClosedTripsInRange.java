/*
 * Removes closed trips that lie wholly inside a segment range. Bind the lower bound first, then
 * the upper; both are inclusive. With 5 and 9, a trip spanning 4..6 stays.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteClosedTripsInRange extends SharedSQLiteStatement {
    public DeleteClosedTripsInRange(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() {
        return "DELETE FROM TripProjection WHERE closed = 1 AND firstSourceSegmentId >= ? AND lastSourceSegmentId <= ?";
    }
}
