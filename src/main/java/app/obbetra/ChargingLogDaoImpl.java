/*
 * Implements the ChargingLog DAO on Room. Inserts go through one of two insertion adapters inside
 * a transaction, deleteAll runs a prepared statement, and three read queries map each result row,
 * column by column, into a new ChargingLog. Every public method works on the database held in __db
 * and first asserts it is not inside a Room suspending transaction. Every statement and cursor a
 * method acquires is released in a finally block. Reads return null (latest) or a possibly empty
 * list, newest first, and use a strict time bound so that one page's oldest time can start the
 * next page.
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

/**
 * All four fields are public, final and set once in the constructor, so the same adapters and
 * statement serve every call on this instance.
 */
public final class ChargingLogDaoImpl implements ChargingLogDao {
    /**
     * The same AppDatabase object is also handed to each adapter and to the delete statement, so
     * the transactions begun here and the writes those helpers perform go to one database.
     */
    public final RoomDatabase __db;
    public final ChargingLogDeleteAllStatement __preparedStmtOfDeleteAll;
    /**
     * Used by insert and insertAll. insertReplace uses __insertionAdapterOfChargingLog_1 instead,
     * so any difference between those calls comes only from which adapter runs.
     */
    public final ChargingLogInsertAdapter __insertionAdapterOfChargingLog;
    public final ChargingLogReplaceAdapter __insertionAdapterOfChargingLog_1;

    /**
     * Wires the adapters and the delete statement to the database passed in; each is created once
     * here and reused by every later call.
     */
    public ChargingLogDaoImpl(AppDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfChargingLog = new ChargingLogInsertAdapter(database);
        this.__insertionAdapterOfChargingLog_1 = new ChargingLogReplaceAdapter(database);
        // the instance is not kept
        new ChargingLogDeleteAdapter(database);
        this.__preparedStmtOfDeleteAll = new ChargingLogDeleteAllStatement(database);
    }

    /**
     * Writes every given log in one transaction. setTransactionSuccessful is reached only after
     * the adapter has inserted all items. If any item throws, endTransaction rolls back the items
     * already written: insert(a, b) failing on b leaves a out too. An empty array commits with no
     * change.
     */
    @Override
    public void insert(final ChargingLog... logs) {
        // Throws if the caller is inside a Room suspending (coroutine) transaction, which this
        // blocking transaction cannot join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfChargingLog.insert(logs);
            __db.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction is closed on every exit. Without the success
            // mark set above, it rolls back instead of committing.
            __db.endTransaction();
        }
    }

    /**
     * Same all-or-nothing transaction as insert, but taking a List. Items are written in the
     * list's iteration order, and a failure on any one undoes the whole call.
     */
    @Override
    public void insertAll(final List<ChargingLog> logs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfChargingLog.insert(logs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction pattern, but the rows go through __insertionAdapterOfChargingLog_1. That
     * adapter's SQL, not the plain insert adapter's, decides what happens when a log with an
     * existing time is written.
     */
    @Override
    public void insertReplace(final ChargingLog... logs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfChargingLog_1.insert(logs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Runs the shared delete statement inside its own transaction. The affected-row count that
     * executeUpdateDelete returns is discarded, so callers cannot tell how many rows went.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released only after endTransaction, in the
        // finally. The statement is handed back even when the delete throws. acquire and release
        // must stay paired one to one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Returns the log with the greatest time, or null when the table is empty. With rows at times
     * 100, 250 and 180, it returns the 250 row. Only the first cursor row is mapped, and LIMIT 1
     * makes it the only one.
     */
    @Override
    public ChargingLog selectLatest() {
        final String _sql = "SELECT * FROM ChargingLog ORDER BY time desc LIMIT 1";
        // Takes a pooled query object with room for zero bound arguments. It must be released
        // exactly once, which the finally below does after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor first, and null passes no cancellation signal,
        // so this read cannot be cancelled from outside.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name rather than position, so the mapping does not depend
            // on the order SELECT * returns them in. A missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfPreTime = CursorUtil.getColumnIndexOrThrow(_cursor, "preTime");
            final int _cursorIndexOfPrePower = CursorUtil.getColumnIndexOrThrow(_cursor, "prePower");
            final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
            final int _cursorIndexOfPreMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "preMileage");
            final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
            final int _cursorIndexOfPreEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "preEvMileage");
            final int _cursorIndexOfEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "evMileage");
            final int _cursorIndexOfPreElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "preElecCon");
            final int _cursorIndexOfElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "elecCon");
            final int _cursorIndexOfPreElecPer = CursorUtil.getColumnIndexOrThrow(_cursor, "preElecPer");
            final int _cursorIndexOfElecPerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "elecPer_start");
            final int _cursorIndexOfElecPerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "elecPer_end");
            final int _cursorIndexOfPreFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "preFuelCon");
            final int _cursorIndexOfFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelCon");
            final int _cursorIndexOfPreFuelPer = CursorUtil.getColumnIndexOrThrow(_cursor, "preFuelPer");
            final int _cursorIndexOfFuelPerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPer_start");
            final int _cursorIndexOfFuelPerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPer_end");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfTripCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tripCount");
            final int _cursorIndexOfMissing = CursorUtil.getColumnIndexOrThrow(_cursor, "missing");
            final int _cursorIndexOfChargingType = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingType");
            final ChargingLog _result;
            // moveToFirst returns false on an empty result, which is the only path to the null
            // return.
            if (_cursor.moveToFirst()) {
                _result = new ChargingLog();
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final long _tmpPreTime;
                _tmpPreTime = _cursor.getLong(_cursorIndexOfPreTime);
                _result.setPreTime(_tmpPreTime);
                final double _tmpPrePower;
                _tmpPrePower = _cursor.getDouble(_cursorIndexOfPrePower);
                _result.setPrePower(_tmpPrePower);
                final double _tmpPower;
                _tmpPower = _cursor.getDouble(_cursorIndexOfPower);
                _result.setPower(_tmpPower);
                final int _tmpPreMileage;
                _tmpPreMileage = _cursor.getInt(_cursorIndexOfPreMileage);
                _result.setPreMileage(_tmpPreMileage);
                final int _tmpMileage;
                _tmpMileage = _cursor.getInt(_cursorIndexOfMileage);
                _result.setMileage(_tmpMileage);
                final int _tmpPreEvMileage;
                _tmpPreEvMileage = _cursor.getInt(_cursorIndexOfPreEvMileage);
                _result.setPreEvMileage(_tmpPreEvMileage);
                final int _tmpEvMileage;
                _tmpEvMileage = _cursor.getInt(_cursorIndexOfEvMileage);
                _result.setEvMileage(_tmpEvMileage);
                final double _tmpPreElecCon;
                _tmpPreElecCon = _cursor.getDouble(_cursorIndexOfPreElecCon);
                _result.setPreElecCon(_tmpPreElecCon);
                final double _tmpElecCon;
                _tmpElecCon = _cursor.getDouble(_cursorIndexOfElecCon);
                _result.setElecCon(_tmpElecCon);
                final double _tmpPreElecPer;
                _tmpPreElecPer = _cursor.getDouble(_cursorIndexOfPreElecPer);
                _result.setPreElecPer(_tmpPreElecPer);
                final double _tmpElecPerStart;
                _tmpElecPerStart = _cursor.getDouble(_cursorIndexOfElecPerStart);
                _result.setElecPerStart(_tmpElecPerStart);
                final double _tmpElecPerEnd;
                _tmpElecPerEnd = _cursor.getDouble(_cursorIndexOfElecPerEnd);
                _result.setElecPerEnd(_tmpElecPerEnd);
                final double _tmpPreFuelCon;
                _tmpPreFuelCon = _cursor.getDouble(_cursorIndexOfPreFuelCon);
                _result.setPreFuelCon(_tmpPreFuelCon);
                final double _tmpFuelCon;
                _tmpFuelCon = _cursor.getDouble(_cursorIndexOfFuelCon);
                _result.setFuelCon(_tmpFuelCon);
                final int _tmpPreFuelPer;
                _tmpPreFuelPer = _cursor.getInt(_cursorIndexOfPreFuelPer);
                _result.setPreFuelPer(_tmpPreFuelPer);
                final int _tmpFuelPerStart;
                _tmpFuelPerStart = _cursor.getInt(_cursorIndexOfFuelPerStart);
                _result.setFuelPerStart(_tmpFuelPerStart);
                final int _tmpFuelPerEnd;
                _tmpFuelPerEnd = _cursor.getInt(_cursorIndexOfFuelPerEnd);
                _result.setFuelPerEnd(_tmpFuelPerEnd);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
                final int _tmpTripCount;
                _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
                _result.setTripCount(_tmpTripCount);
                final boolean _tmpMissing;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfMissing);
                // SQLite has no boolean type, so missing is stored as an integer and any nonzero
                // value, not only 1, becomes true.
                _tmpMissing = _tmp != 0;
                _result.setMissing(_tmpMissing);
                final int _tmpChargingType;
                _tmpChargingType = _cursor.getInt(_cursorIndexOfChargingType);
                _result.setChargingType(_tmpChargingType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every exit, including a throw from a column lookup or a setter, so neither
            // the cursor nor the pooled query is left held.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns up to recordCount logs with time strictly below timeMs, newest first. Because time
     * is the primary key, passing the oldest time of one page as the next timeMs gives the
     * following page with no overlap. Rows at 10, 20, 30 and 40 with recordCount 2 and timeMs 50
     * give 40 and 30; timeMs 30 then gives 20 and 10.
     */
    @Override
    public ArrayList<ChargingLog> selectOlderThan(final int recordCount, final long timeMs) {
        final String _sql = "SELECT * FROM ChargingLog WHERE time < ? ORDER BY time desc LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Binding follows placeholder order, not parameter order: timeMs fills the first ? (the
        // time bound) and recordCount the second (the LIMIT). Swapping them would filter by the
        // count and limit by the timestamp.
        _statement.bindLong(_argIndex, timeMs);
        _argIndex = 2;
        // SQLite treats a negative LIMIT as no limit, so a recordCount below zero returns every
        // older row. Zero returns an empty list.
        _statement.bindLong(_argIndex, recordCount);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfPreTime = CursorUtil.getColumnIndexOrThrow(_cursor, "preTime");
            final int _cursorIndexOfPrePower = CursorUtil.getColumnIndexOrThrow(_cursor, "prePower");
            final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
            final int _cursorIndexOfPreMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "preMileage");
            final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
            final int _cursorIndexOfPreEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "preEvMileage");
            final int _cursorIndexOfEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "evMileage");
            final int _cursorIndexOfPreElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "preElecCon");
            final int _cursorIndexOfElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "elecCon");
            final int _cursorIndexOfPreElecPer = CursorUtil.getColumnIndexOrThrow(_cursor, "preElecPer");
            final int _cursorIndexOfElecPerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "elecPer_start");
            final int _cursorIndexOfElecPerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "elecPer_end");
            final int _cursorIndexOfPreFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "preFuelCon");
            final int _cursorIndexOfFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelCon");
            final int _cursorIndexOfPreFuelPer = CursorUtil.getColumnIndexOrThrow(_cursor, "preFuelPer");
            final int _cursorIndexOfFuelPerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPer_start");
            final int _cursorIndexOfFuelPerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPer_end");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfTripCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tripCount");
            final int _cursorIndexOfMissing = CursorUtil.getColumnIndexOrThrow(_cursor, "missing");
            final int _cursorIndexOfChargingType = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingType");
            // Presized to the cursor's row count so appending each mapped row never has to grow
            // the backing array.
            final ArrayList<ChargingLog> _result = new ArrayList<ChargingLog>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once. An empty
            // result leaves the list empty rather than null.
            while(_cursor.moveToNext()) {
                final ChargingLog _item;
                _item = new ChargingLog();
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final long _tmpPreTime;
                _tmpPreTime = _cursor.getLong(_cursorIndexOfPreTime);
                _item.setPreTime(_tmpPreTime);
                final double _tmpPrePower;
                _tmpPrePower = _cursor.getDouble(_cursorIndexOfPrePower);
                _item.setPrePower(_tmpPrePower);
                final double _tmpPower;
                _tmpPower = _cursor.getDouble(_cursorIndexOfPower);
                _item.setPower(_tmpPower);
                final int _tmpPreMileage;
                _tmpPreMileage = _cursor.getInt(_cursorIndexOfPreMileage);
                _item.setPreMileage(_tmpPreMileage);
                final int _tmpMileage;
                _tmpMileage = _cursor.getInt(_cursorIndexOfMileage);
                _item.setMileage(_tmpMileage);
                final int _tmpPreEvMileage;
                _tmpPreEvMileage = _cursor.getInt(_cursorIndexOfPreEvMileage);
                _item.setPreEvMileage(_tmpPreEvMileage);
                final int _tmpEvMileage;
                _tmpEvMileage = _cursor.getInt(_cursorIndexOfEvMileage);
                _item.setEvMileage(_tmpEvMileage);
                final double _tmpPreElecCon;
                _tmpPreElecCon = _cursor.getDouble(_cursorIndexOfPreElecCon);
                _item.setPreElecCon(_tmpPreElecCon);
                final double _tmpElecCon;
                _tmpElecCon = _cursor.getDouble(_cursorIndexOfElecCon);
                _item.setElecCon(_tmpElecCon);
                final double _tmpPreElecPer;
                _tmpPreElecPer = _cursor.getDouble(_cursorIndexOfPreElecPer);
                _item.setPreElecPer(_tmpPreElecPer);
                final double _tmpElecPerStart;
                _tmpElecPerStart = _cursor.getDouble(_cursorIndexOfElecPerStart);
                _item.setElecPerStart(_tmpElecPerStart);
                final double _tmpElecPerEnd;
                _tmpElecPerEnd = _cursor.getDouble(_cursorIndexOfElecPerEnd);
                _item.setElecPerEnd(_tmpElecPerEnd);
                final double _tmpPreFuelCon;
                _tmpPreFuelCon = _cursor.getDouble(_cursorIndexOfPreFuelCon);
                _item.setPreFuelCon(_tmpPreFuelCon);
                final double _tmpFuelCon;
                _tmpFuelCon = _cursor.getDouble(_cursorIndexOfFuelCon);
                _item.setFuelCon(_tmpFuelCon);
                final int _tmpPreFuelPer;
                _tmpPreFuelPer = _cursor.getInt(_cursorIndexOfPreFuelPer);
                _item.setPreFuelPer(_tmpPreFuelPer);
                final int _tmpFuelPerStart;
                _tmpFuelPerStart = _cursor.getInt(_cursorIndexOfFuelPerStart);
                _item.setFuelPerStart(_tmpFuelPerStart);
                final int _tmpFuelPerEnd;
                _tmpFuelPerEnd = _cursor.getInt(_cursorIndexOfFuelPerEnd);
                _item.setFuelPerEnd(_tmpFuelPerEnd);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                final int _tmpTripCount;
                _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
                _item.setTripCount(_tmpTripCount);
                final boolean _tmpMissing;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfMissing);
                _tmpMissing = _tmp != 0;
                _item.setMissing(_tmpMissing);
                final int _tmpChargingType;
                _tmpChargingType = _cursor.getInt(_cursorIndexOfChargingType);
                _item.setChargingType(_tmpChargingType);
                // Rows are appended in cursor order, so the list keeps the query's newest-first
                // sort.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Like selectOlderThan, but a row must also match chargingType exactly. chargingType 2, n 5
     * and t 1000 return at most five type-2 logs with time below 1000, newest first. Logs of other
     * types are filtered out before the LIMIT and never count against n.
     */
    @Override
    public ArrayList<ChargingLog> selectByTypeBefore(final int chargingType, final int n,
                                                     final long t) {
        final String _sql = "SELECT * FROM ChargingLog WHERE chargingType = ? AND time < ? ORDER BY time desc LIMIT ?";
        // The argument count given here must match the three placeholders bound below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Here the parameters are bound in their declared order: chargingType to the first ?, t to
        // the time bound and n to the LIMIT.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, chargingType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, t);
        _argIndex = 3;
        _statement.bindLong(_argIndex, n);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // As in the other reads, indices are resolved once outside the loop, so each row costs
            // only the cursor getters.
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfPreTime = CursorUtil.getColumnIndexOrThrow(_cursor, "preTime");
            final int _cursorIndexOfPrePower = CursorUtil.getColumnIndexOrThrow(_cursor, "prePower");
            final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
            final int _cursorIndexOfPreMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "preMileage");
            final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
            final int _cursorIndexOfPreEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "preEvMileage");
            final int _cursorIndexOfEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "evMileage");
            final int _cursorIndexOfPreElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "preElecCon");
            final int _cursorIndexOfElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "elecCon");
            final int _cursorIndexOfPreElecPer = CursorUtil.getColumnIndexOrThrow(_cursor, "preElecPer");
            final int _cursorIndexOfElecPerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "elecPer_start");
            final int _cursorIndexOfElecPerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "elecPer_end");
            final int _cursorIndexOfPreFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "preFuelCon");
            final int _cursorIndexOfFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelCon");
            final int _cursorIndexOfPreFuelPer = CursorUtil.getColumnIndexOrThrow(_cursor, "preFuelPer");
            final int _cursorIndexOfFuelPerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPer_start");
            final int _cursorIndexOfFuelPerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPer_end");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfTripCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tripCount");
            final int _cursorIndexOfMissing = CursorUtil.getColumnIndexOrThrow(_cursor, "missing");
            final int _cursorIndexOfChargingType = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingType");
            final ArrayList<ChargingLog> _result = new ArrayList<ChargingLog>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ChargingLog _item;
                _item = new ChargingLog();
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final long _tmpPreTime;
                _tmpPreTime = _cursor.getLong(_cursorIndexOfPreTime);
                _item.setPreTime(_tmpPreTime);
                final double _tmpPrePower;
                _tmpPrePower = _cursor.getDouble(_cursorIndexOfPrePower);
                _item.setPrePower(_tmpPrePower);
                final double _tmpPower;
                _tmpPower = _cursor.getDouble(_cursorIndexOfPower);
                _item.setPower(_tmpPower);
                final int _tmpPreMileage;
                _tmpPreMileage = _cursor.getInt(_cursorIndexOfPreMileage);
                _item.setPreMileage(_tmpPreMileage);
                final int _tmpMileage;
                _tmpMileage = _cursor.getInt(_cursorIndexOfMileage);
                _item.setMileage(_tmpMileage);
                final int _tmpPreEvMileage;
                _tmpPreEvMileage = _cursor.getInt(_cursorIndexOfPreEvMileage);
                _item.setPreEvMileage(_tmpPreEvMileage);
                final int _tmpEvMileage;
                _tmpEvMileage = _cursor.getInt(_cursorIndexOfEvMileage);
                _item.setEvMileage(_tmpEvMileage);
                final double _tmpPreElecCon;
                _tmpPreElecCon = _cursor.getDouble(_cursorIndexOfPreElecCon);
                _item.setPreElecCon(_tmpPreElecCon);
                final double _tmpElecCon;
                _tmpElecCon = _cursor.getDouble(_cursorIndexOfElecCon);
                _item.setElecCon(_tmpElecCon);
                final double _tmpPreElecPer;
                _tmpPreElecPer = _cursor.getDouble(_cursorIndexOfPreElecPer);
                _item.setPreElecPer(_tmpPreElecPer);
                final double _tmpElecPerStart;
                _tmpElecPerStart = _cursor.getDouble(_cursorIndexOfElecPerStart);
                _item.setElecPerStart(_tmpElecPerStart);
                final double _tmpElecPerEnd;
                _tmpElecPerEnd = _cursor.getDouble(_cursorIndexOfElecPerEnd);
                _item.setElecPerEnd(_tmpElecPerEnd);
                final double _tmpPreFuelCon;
                _tmpPreFuelCon = _cursor.getDouble(_cursorIndexOfPreFuelCon);
                _item.setPreFuelCon(_tmpPreFuelCon);
                final double _tmpFuelCon;
                _tmpFuelCon = _cursor.getDouble(_cursorIndexOfFuelCon);
                _item.setFuelCon(_tmpFuelCon);
                final int _tmpPreFuelPer;
                _tmpPreFuelPer = _cursor.getInt(_cursorIndexOfPreFuelPer);
                _item.setPreFuelPer(_tmpPreFuelPer);
                final int _tmpFuelPerStart;
                _tmpFuelPerStart = _cursor.getInt(_cursorIndexOfFuelPerStart);
                _item.setFuelPerStart(_tmpFuelPerStart);
                final int _tmpFuelPerEnd;
                _tmpFuelPerEnd = _cursor.getInt(_cursorIndexOfFuelPerEnd);
                _item.setFuelPerEnd(_tmpFuelPerEnd);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                final int _tmpTripCount;
                _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
                _item.setTripCount(_tmpTripCount);
                final boolean _tmpMissing;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfMissing);
                _tmpMissing = _tmp != 0;
                _item.setMissing(_tmpMissing);
                final int _tmpChargingType;
                _tmpChargingType = _cursor.getInt(_cursorIndexOfChargingType);
                _item.setChargingType(_tmpChargingType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // On a throw partway through, the cursor is still closed and the half-built list is
            // dropped rather than returned.
            _cursor.close();
            _statement.release();
        }
    }
}
