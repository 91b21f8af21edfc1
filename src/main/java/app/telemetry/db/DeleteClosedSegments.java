/*
 * Deletes at most the bound count of closed VehicleSegment rows, lowest segmentId first. For
 * example, binding 10 removes the ten lowest closed ids, and open segments stay.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteClosedSegments extends SharedSQLiteStatement {
    public DeleteClosedSegments(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() {
        return "DELETE FROM VehicleSegment WHERE segmentId IN (SELECT segmentId FROM VehicleSegment WHERE closed = 1 ORDER BY segmentId LIMIT ?)";
    }
}
