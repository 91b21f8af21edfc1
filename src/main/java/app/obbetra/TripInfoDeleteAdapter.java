/*
 * Deletes TripInfo rows by time_end: createQuery supplies SQL with one placeholder, and bind fills
 * it from the entity, so every row whose time_end equals that entity's is removed.
 */
package app.obbetra;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;
import com.elreto.diplus.db.bm.TripInfo;

public final class TripInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        statement.bindLong(1, ((TripInfo) obj).getTimeEnd());
    }

    public TripInfoDeleteAdapter(AppDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `TripInfo` WHERE `time_end` = ?";
    }
}
