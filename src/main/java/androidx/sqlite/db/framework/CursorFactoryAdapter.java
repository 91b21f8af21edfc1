/*
 * Creates SQLite cursors for the framework database by passing each newCursor call, along with a
 * stored target object, to one of two static helpers on FrameworkSQLiteDatabase. The kind fixed at
 * construction decides which helper runs and what type the target must have.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import data.BufferSlots;

public final class CursorFactoryAdapter implements SQLiteDatabase.CursorFactory {
    public final Object target;
    public final int kind;

    public CursorFactoryAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // Kind 0 falls through its empty case to the SupportSQLiteQuery branch. Every other kind,
        // including negative ones, takes the BufferSlots branch, so a target of the wrong type
        // throws ClassCastException.
        switch (this.kind) {
            default: {
                return FrameworkSQLiteDatabase.e((BufferSlots)this.target, database, driver, editTable, query);
            }
            case 0: 
        }
        SupportSQLiteQuery supportSQLiteQuery = (SupportSQLiteQuery)this.target;
        return FrameworkSQLiteDatabase.a(supportSQLiteQuery, database, driver, editTable, query);
    }
}
