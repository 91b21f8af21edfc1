/*
 * Removes every TripProjection row unconditionally. The statement takes no parameters, and Room
 * reuses the compiled statement between executions.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteAllTrips extends SharedSQLiteStatement {
    public DeleteAllTrips(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() { return "DELETE FROM TripProjection"; }
}
