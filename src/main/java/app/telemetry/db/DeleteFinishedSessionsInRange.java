/*
 * Deletes sessions whose state is 3 and whose source segments fall within the two bound values.
 * Both bounds are inclusive and the lower one is bound first; sessions in any other state remain.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteFinishedSessionsInRange extends SharedSQLiteStatement {
    public DeleteFinishedSessionsInRange(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() {
        return "DELETE FROM ChargingSession WHERE state = 3 AND firstSourceSegmentId >= ? AND lastSourceSegmentId <= ?";
    }
}
