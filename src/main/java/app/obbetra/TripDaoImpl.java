/*
 * Reads and writes TripInfo rows in a Room database. Four read methods build a query, bind any
 * arguments and run it through DBUtil. They then copy cursor rows into new TripInfo objects,
 * looking up the twenty-two columns by name. The reads differ only in their filter, sort direction
 * and row limit on time_end, and each closes its cursor and returns its query object to Room's
 * pool before returning. Two write methods pass a varargs array to an insertion adapter inside a
 * transaction, so each call commits as one unit. Every query and write method works on the single
 * RoomDatabase held in database and calls assertNotSuspendingTransaction first.
 */
package app.obbetra;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.elreto.diplus.db.bm.AppDatabase;
import com.elreto.diplus.db.bm.TripInfo;

import java.util.ArrayList;

public final class TripDaoImpl implements TripInfoDao {
    /**
     * Shared by every query and write method; the constructor stores the AppDatabase here, which
     * compiles only because AppDatabase is a RoomDatabase.
     */
    public final RoomDatabase database;
    /**
     * Used only by insert, which hands it the whole varargs array inside a transaction it opens on
     * database.
     */
    public final TripInfoInsertionAdapter insertAdapter;
    /**
     * Used only by insertOrReplace, through the same transaction wrapper that insert puts around
     * insertAdapter.
     */
    public final TripInfoReplaceAdapter replaceAdapter;

    /**
     * Both adapters are built on the same database object the queries use, so their statements run
     * inside the transactions that insert and insertOrReplace open on it.
     */
    public TripDaoImpl(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.insertAdapter = new TripInfoInsertionAdapter(appDatabase);
        this.replaceAdapter = new TripInfoReplaceAdapter(appDatabase);
        new TripInfoDeleteAdapter(appDatabase);
    }

    /**
     * Returns up to i trips whose time_end is strictly below j, newest first. Example: with stored
     * time_end values 100, 200, 300 and 400, getTripsBefore(2, 350) drops 400, sorts 300, 200, 100
     * descending and keeps the first two, giving [300, 200]. Passing the time_end of the last trip
     * in one result returns the next older trips without repeating it, but any other trip ending
     * at exactly that time is skipped too, because the comparison is strict.
     */
    @Override // app.obbetra.TripInfoDao
    public final ArrayList getTripsBefore(int i, long j) {
        // The 2 is the number of ? placeholders; acquire can hand back a pooled query object,
        // which is why it must be released in the finally block.
        RoomSQLiteQuery acquire=RoomSQLiteQuery.acquire("SELECT * FROM TripInfo WHERE time_end < ? ORDER BY time_end desc LIMIT ?",2);
        // Placeholders are 1-based: index 1 is the time_end bound and index 2 is the LIMIT, so
        // swapping i and j would filter on the row count instead.
        acquire.bindLong(1,j);
        // i is widened to long; SQLite returns no rows for LIMIT 0 and treats a negative LIMIT as
        // no limit.
        acquire.bindLong(2,i);
        RoomDatabase roomDatabase=this.database;
        // Room throws IllegalStateException here if a suspending transaction is in progress, since
        // this blocking read cannot take part in it.
        roomDatabase.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, so it stays tied to the database
        // until it is closed in finally; the null means the query cannot be cancelled.
        Cursor query=DBUtil.query(roomDatabase,acquire,false,null);
        try {
            // Columns are found by name rather than position, so the mapping does not depend on
            // the column order SELECT * returns; if the table lacks any of these names,
            // getColumnIndexOrThrow throws IllegalArgumentException before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "time_start");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "preTime");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "power_start");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mileage_start");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_start");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_start");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_start");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_start");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_start");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "time_end");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "power_end");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "mileage_end");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_end");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_end");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_end");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_end");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_end");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "avgSpeed");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "travelTime");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "mileage");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "gunState");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "batteryPower");
            // getCount sizes the list to the result so adding never has to grow it; an empty
            // result gives an empty list, never null.
            ArrayList arrayList = new ArrayList(query.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last; rows are appended in the query's descending time_end
            // order.
            while (query.moveToNext()) {
                TripInfo tripInfo = new TripInfo();
                // Getter types follow the setter parameters: mileage_start, evMileage_start,
                // fuelPer_start, their _end pairs and gunState are read with getInt; time_start,
                // preTime and time_end with getLong; every other column with getDouble. A change
                // to a TripInfo field type must be made here and in the other three read methods.
                tripInfo.setTimeStart(query.getLong(columnIndexOrThrow));
                tripInfo.setPreTime(query.getLong(columnIndexOrThrow2));
                tripInfo.setPowerStart(query.getDouble(columnIndexOrThrow3));
                tripInfo.setMileageStart(query.getInt(columnIndexOrThrow4));
                tripInfo.setEvMileageStart(query.getInt(columnIndexOrThrow5));
                tripInfo.setElecConStart(query.getDouble(columnIndexOrThrow6));
                tripInfo.setElecPerStart(query.getDouble(columnIndexOrThrow7));
                tripInfo.setFuelConStart(query.getDouble(columnIndexOrThrow8));
                tripInfo.setFuelPerStart(query.getInt(columnIndexOrThrow9));
                tripInfo.setTimeEnd(query.getLong(columnIndexOrThrow10));
                tripInfo.setPowerEnd(query.getDouble(columnIndexOrThrow11));
                tripInfo.setMileageEnd(query.getInt(columnIndexOrThrow12));
                tripInfo.setEvMileageEnd(query.getInt(columnIndexOrThrow13));
                tripInfo.setElecConEnd(query.getDouble(columnIndexOrThrow14));
                tripInfo.setElecPerEnd(query.getDouble(columnIndexOrThrow15));
                tripInfo.setFuelConEnd(query.getDouble(columnIndexOrThrow16));
                tripInfo.setFuelPerEnd(query.getInt(columnIndexOrThrow17));
                tripInfo.setAvgSpeed(query.getDouble(columnIndexOrThrow18));
                tripInfo.setTravelTime(query.getDouble(columnIndexOrThrow19));
                // mileage is read as a double even though mileage_start and mileage_end are read
                // as ints.
                tripInfo.setMileage(query.getDouble(columnIndexOrThrow20));
                tripInfo.setGunState(query.getInt(columnIndexOrThrow21));
                tripInfo.setBatteryPower(query.getDouble(columnIndexOrThrow22));
                arrayList.add(tripInfo);
            }
            return arrayList;
        } finally {
            // The cursor is closed before the query is released, and both steps run even when a
            // column lookup throws, so neither the cursor nor the pooled query object is left
            // open.
            query.close();
            // After release another caller may reuse this query object, so nothing may touch
            // acquire past this point.
            acquire.release();
        }
    }

    /**
     * Writes all the given trips through insertAdapter inside one transaction. If any row fails,
     * endTransaction runs without setTransactionSuccessful having been called, so the whole batch
     * is rolled back and none of the array is stored.
     */
    @Override // app.obbetra.TripInfoDao
    public final void insert(TripInfo... tripInfoArr) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        // The adapter's statements run inside this transaction; starting it before the try means a
        // failure to begin skips endTransaction.
        roomDatabase.beginTransaction();
        try {
            this.insertAdapter.insert(tripInfoArr);
            // Reached only when the adapter returned normally; marking success before
            // endTransaction is what lets the changes commit.
            roomDatabase.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing if it was marked successful and rolling back
            // otherwise, and lets any exception from the adapter propagate to the caller.
            roomDatabase.endTransaction();
        }
    }

    /**
     * Uses the same transaction pattern as insert, but goes through replaceAdapter, whose INSERT
     * OR REPLACE statement makes SQLite delete any existing row that conflicts on a unique or
     * primary key before inserting the new one, so such a conflict does not abort the batch.
     */
    @Override // app.obbetra.TripInfoDao
    public final void insertOrReplace(TripInfo... tripInfoArr) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            // EntityInsertionAdapter binds and executes one statement per array element in array
            // order, so when two elements conflict with each other, the later one is the row that
            // remains.
            this.replaceAdapter.insert(tripInfoArr);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Returns the single trip with the greatest time_end, or null when the table is empty. If
     * several trips share the highest time_end, SQLite does not define which of them comes first,
     * so any one of them may be returned.
     */
    @Override // app.obbetra.TripInfoDao
    public final TripInfo getLatestTrip() {
        // No placeholders, hence 0 arguments; LIMIT 1 keeps the cursor to at most one row.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM TripInfo ORDER BY time_end desc LIMIT 1", 0);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(roomDatabase, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "time_start");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "preTime");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "power_start");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mileage_start");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_start");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_start");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_start");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_start");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_start");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "time_end");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "power_end");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "mileage_end");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_end");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_end");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_end");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_end");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_end");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "avgSpeed");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "travelTime");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "mileage");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "gunState");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "batteryPower");
            // Stays null unless a row exists, so callers must handle a null result for an empty
            // table.
            TripInfo tripInfo = null;
            // moveToFirst returns false on an empty cursor, which skips the mapping; with LIMIT 1
            // there is never a second row to read.
            if (query.moveToFirst()) {
                tripInfo = new TripInfo();
                tripInfo.setTimeStart(query.getLong(columnIndexOrThrow));
                tripInfo.setPreTime(query.getLong(columnIndexOrThrow2));
                tripInfo.setPowerStart(query.getDouble(columnIndexOrThrow3));
                tripInfo.setMileageStart(query.getInt(columnIndexOrThrow4));
                tripInfo.setEvMileageStart(query.getInt(columnIndexOrThrow5));
                tripInfo.setElecConStart(query.getDouble(columnIndexOrThrow6));
                tripInfo.setElecPerStart(query.getDouble(columnIndexOrThrow7));
                tripInfo.setFuelConStart(query.getDouble(columnIndexOrThrow8));
                tripInfo.setFuelPerStart(query.getInt(columnIndexOrThrow9));
                tripInfo.setTimeEnd(query.getLong(columnIndexOrThrow10));
                tripInfo.setPowerEnd(query.getDouble(columnIndexOrThrow11));
                tripInfo.setMileageEnd(query.getInt(columnIndexOrThrow12));
                tripInfo.setEvMileageEnd(query.getInt(columnIndexOrThrow13));
                tripInfo.setElecConEnd(query.getDouble(columnIndexOrThrow14));
                tripInfo.setElecPerEnd(query.getDouble(columnIndexOrThrow15));
                tripInfo.setFuelConEnd(query.getDouble(columnIndexOrThrow16));
                tripInfo.setFuelPerEnd(query.getInt(columnIndexOrThrow17));
                tripInfo.setAvgSpeed(query.getDouble(columnIndexOrThrow18));
                tripInfo.setTravelTime(query.getDouble(columnIndexOrThrow19));
                tripInfo.setMileage(query.getDouble(columnIndexOrThrow20));
                tripInfo.setGunState(query.getInt(columnIndexOrThrow21));
                tripInfo.setBatteryPower(query.getDouble(columnIndexOrThrow22));
            }
            return tripInfo;
        } finally {
            // Runs after tripInfo is fully filled, so the returned object holds copied values and
            // does not depend on the closed cursor.
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns up to i trips whose time_end is strictly above j, oldest first; it is getTripsBefore
     * with the comparison and sort direction flipped. Example: with time_end values 100, 200, 300
     * and 400, getTripsAfter(2, 150) keeps 200, 300 and 400, sorts them ascending and returns
     * [200, 300].
     */
    @Override // app.obbetra.TripInfoDao
    public final ArrayList getTripsAfter(int i, long j) {
        // ORDER BY time_end with no direction is ascending, which is why the rows nearest to j
        // come first and are the ones that survive the LIMIT.
        RoomSQLiteQuery acquire=RoomSQLiteQuery.acquire("SELECT * FROM TripInfo WHERE time_end > ? ORDER BY time_end LIMIT ?",2);
        acquire.bindLong(1,j);
        // The row count goes to index 2 and the time bound to index 1, matching the order of the ?
        // marks in the SQL.
        acquire.bindLong(2,i);
        RoomDatabase roomDatabase=this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query=DBUtil.query(roomDatabase,acquire,false,null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "time_start");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "preTime");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "power_start");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mileage_start");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_start");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_start");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_start");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_start");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_start");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "time_end");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "power_end");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "mileage_end");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_end");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_end");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_end");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_end");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_end");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "avgSpeed");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "travelTime");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "mileage");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "gunState");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "batteryPower");
            // Empty when no trip ends after j or when i is 0.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                TripInfo tripInfo = new TripInfo();
                tripInfo.setTimeStart(query.getLong(columnIndexOrThrow));
                tripInfo.setPreTime(query.getLong(columnIndexOrThrow2));
                tripInfo.setPowerStart(query.getDouble(columnIndexOrThrow3));
                tripInfo.setMileageStart(query.getInt(columnIndexOrThrow4));
                tripInfo.setEvMileageStart(query.getInt(columnIndexOrThrow5));
                tripInfo.setElecConStart(query.getDouble(columnIndexOrThrow6));
                tripInfo.setElecPerStart(query.getDouble(columnIndexOrThrow7));
                tripInfo.setFuelConStart(query.getDouble(columnIndexOrThrow8));
                tripInfo.setFuelPerStart(query.getInt(columnIndexOrThrow9));
                tripInfo.setTimeEnd(query.getLong(columnIndexOrThrow10));
                tripInfo.setPowerEnd(query.getDouble(columnIndexOrThrow11));
                tripInfo.setMileageEnd(query.getInt(columnIndexOrThrow12));
                tripInfo.setEvMileageEnd(query.getInt(columnIndexOrThrow13));
                tripInfo.setElecConEnd(query.getDouble(columnIndexOrThrow14));
                tripInfo.setElecPerEnd(query.getDouble(columnIndexOrThrow15));
                tripInfo.setFuelConEnd(query.getDouble(columnIndexOrThrow16));
                tripInfo.setFuelPerEnd(query.getInt(columnIndexOrThrow17));
                tripInfo.setAvgSpeed(query.getDouble(columnIndexOrThrow18));
                tripInfo.setTravelTime(query.getDouble(columnIndexOrThrow19));
                tripInfo.setMileage(query.getDouble(columnIndexOrThrow20));
                tripInfo.setGunState(query.getInt(columnIndexOrThrow21));
                tripInfo.setBatteryPower(query.getDouble(columnIndexOrThrow22));
                // Appending in cursor order keeps the list ascending by time_end, so the last
                // element is the newest trip returned.
                arrayList.add(tripInfo);
            }
            return arrayList;
        } finally {
            query.close();
            // Released only after the cursor is closed, in the same order the other read methods
            // use.
            acquire.release();
        }
    }

    /**
     * Returns every trip in ascending time_end order with no filter or limit, so the whole table
     * is read into memory at once; an empty table gives an empty list.
     */
    @Override // app.obbetra.TripInfoDao
    public final ArrayList getAll() {
        // Zero arguments because the statement has no placeholders.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM TripInfo ORDER BY time_end", 0);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(roomDatabase, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "time_start");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "preTime");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "power_start");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mileage_start");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_start");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_start");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_start");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_start");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_start");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "time_end");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "power_end");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "mileage_end");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "evMileage_end");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "elecCon_end");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "elecPer_end");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "fuelCon_end");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "fuelPer_end");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "avgSpeed");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "travelTime");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "mileage");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "gunState");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "batteryPower");
            ArrayList arrayList = new ArrayList(query.getCount());
            // Each pass builds a fresh TripInfo, so list entries never share state.
            while (query.moveToNext()) {
                TripInfo tripInfo = new TripInfo();
                tripInfo.setTimeStart(query.getLong(columnIndexOrThrow));
                tripInfo.setPreTime(query.getLong(columnIndexOrThrow2));
                tripInfo.setPowerStart(query.getDouble(columnIndexOrThrow3));
                tripInfo.setMileageStart(query.getInt(columnIndexOrThrow4));
                tripInfo.setEvMileageStart(query.getInt(columnIndexOrThrow5));
                tripInfo.setElecConStart(query.getDouble(columnIndexOrThrow6));
                tripInfo.setElecPerStart(query.getDouble(columnIndexOrThrow7));
                tripInfo.setFuelConStart(query.getDouble(columnIndexOrThrow8));
                tripInfo.setFuelPerStart(query.getInt(columnIndexOrThrow9));
                tripInfo.setTimeEnd(query.getLong(columnIndexOrThrow10));
                tripInfo.setPowerEnd(query.getDouble(columnIndexOrThrow11));
                tripInfo.setMileageEnd(query.getInt(columnIndexOrThrow12));
                tripInfo.setEvMileageEnd(query.getInt(columnIndexOrThrow13));
                tripInfo.setElecConEnd(query.getDouble(columnIndexOrThrow14));
                tripInfo.setElecPerEnd(query.getDouble(columnIndexOrThrow15));
                tripInfo.setFuelConEnd(query.getDouble(columnIndexOrThrow16));
                tripInfo.setFuelPerEnd(query.getInt(columnIndexOrThrow17));
                tripInfo.setAvgSpeed(query.getDouble(columnIndexOrThrow18));
                tripInfo.setTravelTime(query.getDouble(columnIndexOrThrow19));
                tripInfo.setMileage(query.getDouble(columnIndexOrThrow20));
                tripInfo.setGunState(query.getInt(columnIndexOrThrow21));
                tripInfo.setBatteryPower(query.getDouble(columnIndexOrThrow22));
                arrayList.add(tripInfo);
            }
            return arrayList;
        } finally {
            // Runs on the normal return from inside the try as well as on an exception, so the
            // cursor is always closed.
            query.close();
            acquire.release();
        }
    }
}
