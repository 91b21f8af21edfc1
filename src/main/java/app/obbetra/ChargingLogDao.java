/*
 * Room data access for ChargingLog rows, with inserts, clearing, the single newest row and paged
 * reads newest first before an exclusive time cursor, optionally narrowed to one charging type.
 * The default methods are aliases that forward to these queries, and loadRecords passes maximum
 * values so that no row is cut off.
 */
package app.obbetra;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface ChargingLogDao {

    /**
     * Room returns null here when the table has no rows, so findLatest callers must handle that.
     */
    @Query("SELECT * FROM ChargingLog ORDER BY time desc LIMIT 1")
    ChargingLog selectLatest();

    @Insert
    void insert(ChargingLog... data);

    @Insert
    void insertAll(List<ChargingLog> data);

    /**
     * Conflicting rows are replaced instead of making the insert fail.
     */
    @Insert(onConflict = REPLACE)
    void insertReplace(ChargingLog... data);

    @Query("DELETE FROM ChargingLog")
    void deleteAll();

    /**
     * Called with Integer.MAX_VALUE and Long.MAX_VALUE by loadRecords, so the limit and time bound
     * do not drop rows.
     */
    @Query("SELECT * FROM ChargingLog WHERE time < :before ORDER BY time desc LIMIT :limit")
    ArrayList<ChargingLog> selectOlderThan(int limit, long before);

    @Query("SELECT * FROM ChargingLog WHERE chargingType = :chargingType AND time < :before ORDER BY time desc LIMIT :limit")
    ArrayList<ChargingLog> selectByTypeBefore(int chargingType, int limit,  long before);

    // The name the trip recorder calls it by.
    default ChargingLog findLatest() { return selectLatest(); }

    // The names the store's read task calls them by: every record newest first, or one type's.
    default ArrayList loadRecords() { return selectOlderThan(Integer.MAX_VALUE, Long.MAX_VALUE); }

    /**
     * Arguments pass through in the same order as selectByTypeBefore.
     */
    default ArrayList queryRecords(int chargingType, int limit, long before) {
        return selectByTypeBefore(chargingType, limit, before);
    }
}
