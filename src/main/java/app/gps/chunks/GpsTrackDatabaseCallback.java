/*
 * Each time Room opens the database, sets SQLite's synchronous mode to NORMAL, which syncs to disk
 * less often than FULL. It also sets a 5000 ms busy timeout, so a locked database waits that long
 * before failing.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class GpsTrackDatabaseCallback extends RoomDatabase.Callback {
    @Override // androidx.room.RoomDatabase.Callback
    public final void onOpen(@NonNull SupportSQLiteDatabase db) {
        GpsTrackDatabase.runQueryAndClose(db, "PRAGMA synchronous=NORMAL");
        GpsTrackDatabase.runQueryAndClose(db, "PRAGMA busy_timeout=5000");
    }
}
