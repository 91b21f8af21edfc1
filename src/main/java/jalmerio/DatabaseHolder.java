package jalmerio;

/**
 * The trip, charging and alarm store as the local HTTP API reads it: pages newest first before a
 * cursor and single trips, each answered as JSON.
 */
public interface DatabaseHolder {
    /** Trips that ended before the cursor. */
    String listTrips(int limit, long before);

    /** Charging records older than the cursor. */
    String listStatistics(int limit, long before);

    /** Alarm records older than the cursor. */
    String listEvents(int limit, long before);

    /** The trip with that id (its end time), or null as JSON. */
    String getTrip(long tripId);

    /** The GPS track points of a trip after a sequence, at a resolution in seconds. */
    String getTrack(int resolutionSec, int limit, long tripId, long afterSequence);
}
