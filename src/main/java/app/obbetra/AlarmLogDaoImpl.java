/*
 * Carries out each AlarmLogDao call against the AlarmLog table through one database. Inserts hand
 * their entities to an insertion adapter inside a transaction, and the delete-all runs a shared
 * compiled statement. selectOlderThan runs a pooled query and copies each cursor row into a new
 * AlarmLog. The adapters and statement are built once in the constructor and reused on every call.
 */
package app.obbetra;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmLogDaoImpl implements AlarmLogDao {
   public final RoomDatabase __db;
   public final AlarmLogDeleteAllStatement alarmLogDeleteAllStatement;
   public final AlarmLogInsertAdapter alarmLogInsertAdapter;
   public final AlarmLogReplaceAdapter alarmLogReplaceAdapter;

   public AlarmLogDaoImpl(AppDatabase __db) {
      this.__db = __db;
      this.alarmLogInsertAdapter = new AlarmLogInsertAdapter(__db);
      this.alarmLogReplaceAdapter = new AlarmLogReplaceAdapter(__db);
      // The delete adapter is created but not kept
      new AlarmLogDeleteAdapter(__db);
      this.alarmLogDeleteAllStatement = new AlarmLogDeleteAllStatement(__db);
   }

   @Override
   public void insert(AlarmLog... alarmLogs) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         this.alarmLogInsertAdapter.insert(alarmLogs);
         // This is reached only after every entity is inserted. If one insert fails, for example
         // on a duplicate time under OR ABORT, endTransaction rolls back the whole batch.
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void insertAll(List<AlarmLog> alarmLogs) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.alarmLogInsertAdapter.insert(alarmLogs);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void insertReplace(AlarmLog... alarmLogs) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.alarmLogReplaceAdapter.insert(alarmLogs);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void deleteAll() {
      this.__db.assertNotSuspendingTransaction();
      // The compiled statement is borrowed before the transaction and handed back in the finally
      // block, so later calls can reuse it.
      SupportSQLiteStatement _stmt = this.alarmLogDeleteAllStatement.acquire();
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.alarmLogDeleteAllStatement.release(_stmt);
      }

   }

   @Override
   public ArrayList selectOlderThan(int limit, long before) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AlarmLog WHERE time < ? ORDER BY time desc LIMIT ?", 2);
      _statement.bindLong(1, before);
      // Values are bound in the order of the ? marks, and in SQLite a negative limit means no cap.
      _statement.bindLong(2, limit);
      this.__db.assertNotSuspendingTransaction();
      // The cursor is read directly, with no copy and no cancellation signal.
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      try {
         // Each column index is looked up once by name and throws if the column is absent, so the
         // loop reads by index.
         int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
         int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
         int _cursorIndexOfAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm");
         int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
         ArrayList _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            AlarmLog _item = new AlarmLog();
            _item.setTime(_cursor.getLong(_cursorIndexOfTime));
            _item.setAlarmType(_cursor.getInt(_cursorIndexOfAlarmType));
            String alarm;
            // A NULL alarm column becomes a null message instead of being read with getString.
            if (_cursor.isNull(_cursorIndexOfAlarm)) {
               alarm = null;
            } else {
               alarm = _cursor.getString(_cursorIndexOfAlarm);
            }

            _item.setAlarm(alarm);
            // Any nonzero stored value reads back as true, which matches the 1 or 0 that the
            // adapters write.
            _item.setRead(_cursor.getInt(_cursorIndexOfRead) != 0);
            _result.add(_item);
         }

         return _result;
      } finally {
         // Both the cursor and the pooled query are given back even when reading throws.
         _cursor.close();
         _statement.release();
      }
   }
}
