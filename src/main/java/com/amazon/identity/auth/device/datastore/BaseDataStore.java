package com.amazon.identity.auth.device.datastore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;

/**
 * A store of one table of the database that AuthDatabaseHelper creates: each subclass names the
 * table and its columns and turns a row into its data object.
 */
public abstract class BaseDataStore {
    public final SQLiteDatabase database;

    public BaseDataStore(final SQLiteDatabase database) {
        this.database = database;
    }

    public abstract String getTag();

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract AbstractDataObject fromCursor(Cursor cursor);

    /**
     * The cursor index of the i-th entry of getColumns().
     */
    public int getColumnIndex(final Cursor cursor, final int i) {
        return cursor.getColumnIndexOrThrow(getColumns()[i]);
    }

    /**
     * Deletes every row of the table.
     */
    public void clear() {
        database.delete(getTableName(), null, null);
    }
}
