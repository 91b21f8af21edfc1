/*
 * Deletes every session, in any state, whose last source segment is at or after the bound id.
 * Binding 100 also removes a session spanning segments 90..105.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteSessionsFromSegment extends SharedSQLiteStatement {
    public DeleteSessionsFromSegment(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() {
        return "DELETE FROM ChargingSession WHERE lastSourceSegmentId >= ?";
    }
}
