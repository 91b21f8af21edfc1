/*
 * Declares the Room queries over the TripInfo table: two insert modes, the latest trip by
 * time_end, all trips ordered by time_end, and pages strictly before or after a time_end bound.
 * The default methods forward to these queries under other names.
 */
package app.obbetra;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elreto.diplus.db.bm.TripInfo;

import java.util.ArrayList;

@Dao
public interface TripInfoDao {

    /**
     * Room's default conflict strategy is ABORT, so a clash with an existing key throws.
     */
    @Insert
    void insert(TripInfo... tripInfos);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(TripInfo... tripInfoItems);

    @Query("SELECT * FROM TripInfo WHERE time_end < :before ORDER BY time_end desc LIMIT :limit")
    ArrayList<TripInfo> getTripsBefore(int limit, long before);

    @Query("SELECT * FROM TripInfo ORDER BY time_end desc LIMIT 1")
    TripInfo getLatestTrip();

    @Query("SELECT * FROM TripInfo ORDER BY time_end")
    ArrayList<TripInfo> getAll();

    /**
     * Ascending, unlike getTripsBefore: returns the trips just after the bound, oldest first.
     */
    @Query("SELECT * FROM TripInfo WHERE time_end > :timeEndExclusive ORDER BY time_end LIMIT :limit")
    ArrayList<TripInfo> getTripsAfter(int limit, long timeEndExclusive);

    // The names the trip screens and the trip tracker call these by.
    default TripInfo getLatest() { return getLatestTrip(); }

    default ArrayList<TripInfo> loadTrips() { return getAll(); }

    default ArrayList<TripInfo> queryTripPage(int limit, long before) { return getTripsBefore(limit, before); }

    default ArrayList<TripInfo> queryTripRange(int limit, long after) { return getTripsAfter(limit, after); }
}
