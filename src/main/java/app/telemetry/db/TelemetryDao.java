/*
 * Room data-access interface for a telemetry store. It covers recorder state, vehicle segments,
 * charging sessions and their diagnostic summaries, curve records, trip projections with their
 * checkpoints, and elevation summaries. Segments are keyed by segmentId, and charging sessions and
 * trips record the first and last source segment they were built from. This lets a segment range
 * be rebuilt by deleting the rows inside it and inserting fresh ones in one transaction. Curve
 * rows keep an availability flag and a byte count that the sum and count queries read, and the
 * plain-named default methods at the end delegate to the annotated queries.
 */
package app.telemetry.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.db.telemetry.TripElevationSummary;

import java.util.ArrayList;

@Dao
public interface TelemetryDao {
    /**
     * REPLACE deletes any row with the same primary key before inserting, so saving the state
     * again overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecorderState(RecorderState state);

    /**
     * Only a row whose stateKey is exactly 'vehicle-recorder' is found; with no such row Room
     * returns null.
     */
    @Query("SELECT * FROM RecorderState WHERE stateKey = 'vehicle-recorder' LIMIT 1")
    RecorderState getRecorderState();

    /**
     * An open segment has closed = 0; if several exist, the one with the highest segmentId is
     * returned, and null if there are none.
     */
    @Query("SELECT * FROM VehicleSegment WHERE closed = 0 ORDER BY segmentId DESC LIMIT 1")
    VehicleSegment getOpenSegment();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSegment(VehicleSegment segment);

    /** The segments the machine closed in one step, as one batch. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSegments(ArrayList<VehicleSegment> segments);

    /**
     * Both bounds are inclusive and the list is unbounded, so a wide range loads every matching
     * row at once.
     */
    @Query("SELECT * FROM VehicleSegment WHERE segmentId >= :fromId AND segmentId <= :toId ORDER BY segmentId")
    ArrayList<VehicleSegment> getSegmentsInRange(long fromId, long toId);

    /**
     * Capped at 1000 rows, so range 1..5000 returns ids 1..1000 at most; to read further, query
     * again from the last returned id plus one.
     */
    @Query("SELECT * FROM VehicleSegment WHERE segmentId >= :fromId AND segmentId <= :toId ORDER BY segmentId LIMIT 1000")
    ArrayList<VehicleSegment> getSegmentsInRangeLimited(long fromId, long toId);

    /**
     * Prunes the oldest closed segments first, at most 512 rows per call. Open segments are
     * never removed by this query. The return value is the number of rows deleted, and 0 means no
     * closed rows are left.
     */
    @Query("DELETE FROM VehicleSegment WHERE segmentId IN (" +
            "SELECT segmentId FROM VehicleSegment WHERE closed = 1 ORDER BY segmentId LIMIT 512" +
            ")")
    int deleteClosedSegments();

    /**
     * Finds the first closed segment that ends at or after fromWallMs; COALESCE turns "no match"
     * into 0.
     */
    @Query("SELECT COALESCE(MIN(segmentId), 0) FROM VehicleSegment WHERE closed = 1 AND end_wall_ms >= :fromWallMs")
    long getMinClosedSegmentIdFrom(long fromWallMs);

    /**
     * Counts open segments too, so the result is at least getMaxClosedSegmentId.
     */
    @Query("SELECT COALESCE(MAX(segmentId), 0) FROM VehicleSegment")
    long getMaxSegmentId();

    @Query("SELECT COALESCE(MAX(segmentId), 0) FROM VehicleSegment WHERE closed = 1")
    long getMaxClosedSegmentId();

    @Query("SELECT COUNT(*) FROM VehicleSegment")
    long countSegments();

    @Query("SELECT COALESCE(MIN(segmentId), 0) FROM VehicleSegment")
    long getMinSegmentId();

    /**
     * Earliest start time over all segments, open or closed; 0 on an empty table.
     */
    @Query("SELECT COALESCE(MIN(start_wall_ms), 0) FROM VehicleSegment")
    long getMinSegmentStartWall();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSolteTecSession(SolteTecSession session);

    /**
     * Oldest ids first, 16 per call; once clearSolteTecCurve runs on a row it drops out, so
     * repeated calls move on to the next rows.
     */
    @Query("SELECT * FROM SolteTecSession WHERE closed = 1 AND curveAvailable = 1 ORDER BY id LIMIT 16")
    ArrayList<SolteTecSession> getSolteTecSessionsForCurveExport();

    /**
     * This keeps the session row but marks its curve as gone and zeroes its byte count. That keeps
     * sumSolteTecCurveBytes consistent with the curves that are still available.
     */
    @Query("UPDATE SolteTecSession SET curveAvailable = 0, curveBytes = 0 WHERE id = :id")
    void clearSolteTecCurve(long id);

    /**
     * Pages backward by id with an exclusive cursor; to start from the newest, pass a value above
     * getMaxSolteTecSessionId, then pass the smallest id of each page.
     */
    @Query("SELECT * FROM SolteTecSession WHERE id < :before ORDER BY id DESC LIMIT :limit")
    ArrayList<SolteTecSession> getSolteTecSessionsBefore(int limit, long before);

    @Query("SELECT COALESCE(MAX(id), 0) FROM SolteTecSession")
    long getMaxSolteTecSessionId();

    /**
     * Only rows whose curve is still available are summed; 0 when there are none.
     */
    @Query("SELECT COALESCE(SUM(curveBytes), 0) FROM SolteTecSession WHERE curveAvailable = 1")
    long sumSolteTecCurveBytes();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChargingSession(ChargingSession session);

    /**
     * Returns null when no session has that id.
     */
    @Query("SELECT * FROM ChargingSession WHERE sessionId = :sessionId")
    ChargingSession findChargingSession(long sessionId);

    /**
     * Keeps finished sessions (finishReason not 0) with a positive capacity estimate and MEDIUM or
     * HIGH confidence, newest 12 by plug-in time.
     */
    @Query("SELECT * FROM ChargingSession WHERE finishReason != 0 "
            + "AND estimatedUsableCapacityKwh > 0 "
            + "AND capacityConfidence IN ('MEDIUM', 'HIGH') "
            + "ORDER BY plug_in_wall_ms DESC LIMIT 12")
    ArrayList<ChargingSession> getCompletedChargingSessions();

    /**
     * The cursor comparison is strict, so a session with the same plug_in_wall_ms as the cursor is
     * left out of the next page.
     */
    @Query("SELECT * FROM ChargingSession WHERE plug_in_wall_ms < :before "
            + "ORDER BY plug_in_wall_ms DESC LIMIT :limit")
    ArrayList<ChargingSession> getChargingSessionsBefore(int limit, long before);

    /** 查找跨过指定段的充电会话中最大的末尾源段。 */
    @Query(
            "SELECT COALESCE(MAX(lastSourceSegmentId), 0) FROM ChargingSession "
                    + "WHERE firstSourceSegmentId < :segmentId "
                    + "AND lastSourceSegmentId >= :segmentId"
    )
    long getChargingSessionLastSegmentId(long segmentId);

    /**
     * Ties on start time are ordered by segmentId, but the cursor filters on start time alone, so
     * rows equal to the cursor are excluded.
     */
    @Query("SELECT * FROM VehicleSegment WHERE start_wall_ms < :before "
            + "ORDER BY start_wall_ms DESC, segmentId DESC LIMIT :limit")
    ArrayList<VehicleSegment> getSegmentsBefore(int limit, long before);

    /**
     * Same cursor rule as getSegmentsBefore, with tripId as the tie order.
     */
    @Query("SELECT * FROM TripProjection WHERE start_wall_ms < :before "
            + "ORDER BY start_wall_ms DESC, tripId DESC LIMIT :limit")
    ArrayList<TripProjection> getTripProjectionsBefore(int limit, long before);

    /** 按旅程起点游标推进。 */
    @Query("SELECT * FROM TripProjection WHERE closed = 1 "
            + "AND end_wall_ms >= :fromWallMs "
            + "AND (start_wall_ms > :afterStartWallMs "
            + "OR (start_wall_ms = :afterStartWallMs AND tripId > :afterTripId)) "
            + "ORDER BY start_wall_ms ASC, tripId ASC LIMIT 1")
    TripProjection getNextClosedTrip(
            long fromWallMs,
            long afterStartWallMs,
            long afterTripId
    );

    /**
     * Returns 1 when the session existed and 0 otherwise.
     */
    @Query("DELETE FROM ChargingSession WHERE sessionId = :sessionId")
    int deleteChargingSession(long sessionId);

    @Query("DELETE FROM ChargingSession")
    int deleteAllChargingSessions();

    /** 删除源段范围内 state = 3 的充电会话。 */
    @Query(
            "DELETE FROM ChargingSession WHERE state = 3 "
                    + "AND firstSourceSegmentId >= :fromSegmentId "
                    + "AND lastSourceSegmentId <= :toSegmentId"
    )
    int deleteChargingSessionsInRange(long fromSegmentId, long toSegmentId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChargingSessions(ArrayList<ChargingSession> sessions);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChargingDiagnostic(ChargingDiagnosticSummary diagnostic);

    /**
     * Both writes commit together; if the recorder-state insert throws, the segment insert is
     * rolled back too.
     */
    @Transaction
    default void saveSegmentAndRecorderState(RecorderState state, VehicleSegment segment) {
        insertSegment(segment);
        insertRecorderState(state);
    }

    @Transaction
    default void replaceChargingSessionsInRange(
            ArrayList<ChargingSession> sessions,
            long fromSegmentId,
            long toSegmentId
    ) {
        // Removes only state-3 sessions lying wholly inside the range. With range 10..20, a
        // session spanning 12..18 is deleted, while one spanning 8..15 or in another state stays
        // and can only be overwritten by a REPLACE insert with its sessionId.
        deleteChargingSessionsInRange(fromSegmentId, toSegmentId);
        // A null or empty list makes the call a pure delete of the range.
        if (sessions != null && !sessions.isEmpty()) {
            insertChargingSessions(sessions);
        }
    }

    @Query("SELECT * FROM ChargingDiagnosticSummary WHERE sessionId = :sessionId LIMIT 1")
    ChargingDiagnosticSummary getChargingDiagnostic(long sessionId);

    /**
     * Room expands the list into the IN clause; ids with no row are simply absent, and there is no
     * ORDER BY, so result order is not tied to input order.
     */
    @Query("SELECT * FROM ChargingDiagnosticSummary WHERE sessionId IN (:sessionIds)")
    ArrayList<ChargingDiagnosticSummary> getChargingDiagnosticsByIds(ArrayList<Long> sessionIds);

    @Query("SELECT COUNT(*) FROM ChargingDiagnosticSummary")
    long countChargingDiagnostics();

    @Query("SELECT COUNT(*) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1")
    long countChargingCurvesAvailable();

    /**
     * Byte total and the two neighbouring aggregates cover available curves only and return 0 when
     * none are available.
     */
    @Query("SELECT COALESCE(SUM(curveFileBytes), 0) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1")
    long sumChargingCurveFileBytes();

    @Query("SELECT COALESCE(MIN(curveFirstWallMs), 0) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1")
    long getMinChargingCurveFirstWall();

    /**
     * Sealed available curves, oldest last sample first, 16 at a time.
     */
    @Query("SELECT * FROM ChargingDiagnosticSummary WHERE curveAvailable = 1 AND curveSealed = 1 "
            + "ORDER BY curveLastWallMs ASC LIMIT 16")
    ArrayList<ChargingDiagnosticSummary> getSealedChargingCurves();

    /**
     * Returns the number of rows changed, 0 when the session has no diagnostic row, and stamps
     * updatedWallMs on the cleared row.
     */
    @Query("UPDATE ChargingDiagnosticSummary SET curveAvailable = 0, curveFileBytes = 0, "
            + "updatedWallMs = :updatedWallMs WHERE sessionId = :sessionId")
    int clearChargingCurves(long sessionId, long updatedWallMs);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTripProjection(TripProjection projection);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTripProjections(ArrayList<TripProjection> projections);

    /**
     * Returns null when the trip has no projection.
     */
    @Query("SELECT * FROM TripProjection WHERE tripId = :tripId LIMIT 1")
    TripProjection getTripProjection(long tripId);

    /**
     * Looks at trips that start before segmentId and end at or after it. For segment 50 with trips
     * spanning 40..55 and 45..60 it returns 60, and 0 when none straddle it.
     */
    @Query("SELECT COALESCE(MAX(lastSourceSegmentId), 0) FROM TripProjection WHERE firstSourceSegmentId < :segmentId AND lastSourceSegmentId >= :segmentId")
    long getTripProjectionLastSegmentId(long segmentId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertProjectionCheckpoint(ProjectionCheckpoint checkpoint);

    /**
     * One checkpoint per projectionType; null if that type has none yet.
     */
    @Query("SELECT * FROM ProjectionCheckpoint WHERE projectionType = :type LIMIT 1")
    ProjectionCheckpoint getProjectionCheckpoint(String type);

    /**
     * Only closed trips wholly inside the range are removed; open trips and trips crossing a bound
     * remain.
     */
    @Query("DELETE FROM TripProjection WHERE closed = 1 AND firstSourceSegmentId >= :fromSegmentId AND lastSourceSegmentId <= :toSegmentId")
    int deleteTripProjectionsInRange(long fromSegmentId, long toSegmentId);

    @Query("DELETE FROM TripProjection")
    int deleteAllTripProjections();

    /**
     * Delete and insert share one transaction, so a failed insert leaves the old trips in place.
     */
    @Transaction
    default void replaceTripProjectionsInRange(
            ArrayList<TripProjection> projections,
            long fromSegmentId,
            long toSegmentId
    ) {
        deleteTripProjectionsInRange(fromSegmentId, toSegmentId);
        // A null or empty list only deletes.
        if (projections != null && !projections.isEmpty()) {
            insertTripProjections(projections);
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTripElevation(TripElevationSummary elevation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTripElevations(ArrayList<TripElevationSummary> elevations);

    @Query("SELECT * FROM TripElevationSummary WHERE tripId = :tripId LIMIT 1")
    TripElevationSummary getTripElevation(long tripId);

    /**
     * Missing trip ids are absent from the result, and order is not guaranteed.
     */
    @Query("SELECT * FROM TripElevationSummary WHERE tripId IN (:tripIds)")
    ArrayList<TripElevationSummary> getTripElevationsByIds(ArrayList<Long> tripIds);

    @Query("SELECT COUNT(*) FROM TripElevationSummary")
    long countTripElevations();

    // The names the telemetry host calls these by.
    default void saveRecorderState(RecorderState state) { insertRecorderState(state); }

    default void updateSegment(VehicleSegment segment) { insertSegment(segment); }

    /**
     * Goes through the 1000-row capped query, not the unbounded one.
     */
    default ArrayList<VehicleSegment> getSegmentsBetween(long fromId, long toId) { return getSegmentsInRangeLimited(fromId, toId); }

    /**
     * Removes at most 512 closed segments; call until it returns 0 to prune them all.
     */
    default int deleteOldestSegments() { return deleteClosedSegments(); }

    /**
     * Returns 0 when no segment is closed.
     */
    default long getLastClosedSegmentId() { return getMaxClosedSegmentId(); }

    default long getFirstSegmentId() { return getMinSegmentId(); }

    default void upsertChargingSession(ChargingSession session) { insertChargingSession(session); }

    default int clearChargingSessions() { return deleteAllChargingSessions(); }

    /**
     * Runs the transactional delete-then-insert, with the same state-3 and inside-range rule.
     */
    default void replaceChargingSessions(ArrayList<ChargingSession> sessions, long fromSegmentId, long toSegmentId) {
        replaceChargingSessionsInRange(sessions, fromSegmentId, toSegmentId);
    }

    default ArrayList<ChargingDiagnosticSummary> getChargingDiagnostics(ArrayList<Long> sessionIds) { return getChargingDiagnosticsByIds(sessionIds); }

    default void upsertTripProjection(TripProjection projection) { insertTripProjection(projection); }

    default void upsertCheckpoint(ProjectionCheckpoint checkpoint) { insertProjectionCheckpoint(checkpoint); }

    default ProjectionCheckpoint getCheckpoint(String type) { return getProjectionCheckpoint(type); }

    default int clearTripProjections() { return deleteAllTripProjections(); }

    /**
     * Runs the transactional replace, deleting only closed trips inside the range.
     */
    default void replaceTripProjections(ArrayList<TripProjection> projections, long fromSegmentId, long toSegmentId) {
        replaceTripProjectionsInRange(projections, fromSegmentId, toSegmentId);
    }

    default void upsertElevationSummary(TripElevationSummary elevation) { insertTripElevation(elevation); }

    default TripElevationSummary findElevationSummary(long tripId) { return getTripElevation(tripId); }

    default ArrayList<TripElevationSummary> getTripElevations(ArrayList<Long> tripIds) { return getTripElevationsByIds(tripIds); }
}
