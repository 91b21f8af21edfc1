package telemetryapi;

/**
 * The telemetry queries the logic host answers for the app and the local API: trips, segments,
 * charging sessions, series, GPS history cleanup and trip rebuilds, each answered as JSON text.
 */
public interface DiplusTelemetryService {
    String deleteGpsHistory(long cutoffTimeMs);
    String startCleanup(long cutoffTimeMs);
    String getSegmentDetail(long id);
    String getBatterySeries(int maxPoints, int resolution, long sessionId, long fromMs);
    String getPowerSeries(int maxPoints, int resolution, long sessionId, long fromMs);
    String getCapacityEstimate();
    String rebuildTripHistory(long fromWallMs, String scope);
    String getSessionDetail(long id);
    String listRecordsBetween(int limit, long fromMs, long toMs);
    String getCleanupStatus(long taskId);
    String listChargingSessions(int limit, long beforeMs);
    String listSolteTecEvents(int limit, long beforeMs);
    String getRebuildStatus(long taskId);
    String getActiveSession();
    String listSegments(int limit, long beforeMs);
    String status();
    String listTrips(int limit, long beforeMs);
}
