/*
 * Implements RecordingStateDao by running each write inside its own transaction on the given
 * database. insert goes through the insertion adapter, which binds the entity and runs an
 * insert-or-replace. clear borrows the shared delete statement, runs it, and hands it back. Both
 * first check that the calling thread is not inside a suspending transaction.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordingStateDaoImpl implements RecordingStateDao {
  public final RoomDatabase __db;

  public final RecordingStateInsertionAdapter __insertionAdapterOfRecordingStateEntity;

  public final RecordingStateClearStatement __recordingStateClearStatement;

  public RecordingStateDaoImpl(@NonNull final GpsTrackDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordingStateEntity = new RecordingStateInsertionAdapter(__db);
    this.__recordingStateClearStatement = new RecordingStateClearStatement(__db);
  }

  @Override
  public final void insert(final RecordingStateEntity state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordingStateEntity.insert(state);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __recordingStateClearStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when the delete throws, so the next clear call
      // can reuse the statement.
      __recordingStateClearStatement.release(_stmt);
    }
  }
}
