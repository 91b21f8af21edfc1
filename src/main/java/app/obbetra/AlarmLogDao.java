/*
 * Room data access for AlarmLog rows, covering plain inserts, replacing inserts, clearing the
 * table and paged reads newest first before a time cursor, with queryStats forwarding straight to
 * that paged read.
 */
package app.obbetra;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface AlarmLogDao {

    @Insert
    void insert(AlarmLog... alarmLogs);

    @Insert
    void insertAll(List<AlarmLog> alarmLogs);

    /**
     * On a key conflict, the stored row is overwritten rather than the insert failing.
     */
    @Insert(onConflict = REPLACE)
    void insertReplace(AlarmLog... alarmLogs);

    @Query("DELETE FROM AlarmLog")
    void deleteAll();

    /**
     * The strict less-than makes before an exclusive cursor, and limit caps how many rows come
     * back.
     */
    @Query("SELECT * FROM AlarmLog WHERE time < :before ORDER BY time desc LIMIT :limit")
    ArrayList<AlarmLog> selectOlderThan(int limit, long before);

    // The name the store's read task calls it by.
    default ArrayList queryStats(int limit, long before) { return selectOlderThan(limit, before); }
}
