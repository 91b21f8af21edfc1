/*
 * Declares the two writes on the recording-state table: insert replaces any row with the same
 * primary key, and clear empties the table.
 */
package app.gps.chunks;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface RecordingStateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RecordingStateEntity state);

    @Query("DELETE FROM GpsRecordingState")
    void clear();
}
