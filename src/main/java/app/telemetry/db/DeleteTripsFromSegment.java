/*
 * Drops every trip, closed or open, whose lastSourceSegmentId is at least the bound value. Trips
 * that began earlier but end at or after that id are removed too.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteTripsFromSegment extends SharedSQLiteStatement {
    public DeleteTripsFromSegment(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() {
        return "DELETE FROM TripProjection WHERE lastSourceSegmentId >= ?";
    }
}
