/*
 * Singleton store for the "RequestedScope" table. It maps each cursor row to a RequestedScope
 * holding a scope value, an app family id, a directed id and the ids of the linked access token
 * and refresh token.
 */
package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;
import com.amazon.identity.auth.device.dataobject.RequestedScope;
import com.amazon.identity.auth.device.utils.DatabaseUtils;

public final class RequestedScopeDataStore extends BaseDataStore {
    /**
     * Set once when the class loads; getColumns returns this same array object on every call.
     */
    public static final String[] COLUMNS = RequestedScope.ALL_COLUMNS;

    public static final String TAG = "com.amazon.identity.auth.device.datastore.n";
    /**
     * Stays null until the first getInstance call creates the store.
     */
    public static RequestedScopeDataStore INSTANCE = null;

    public RequestedScopeDataStore(SQLiteDatabase database) {
        super(database);
    }

    /**
     * The database is fetched only on the first call, so later contexts do not change which
     * database the store uses.
     */
    public static synchronized RequestedScopeDataStore getInstance(Context context) {
        synchronized (RequestedScopeDataStore.class) {
            if (INSTANCE == null) {
                INSTANCE = new RequestedScopeDataStore(DatabaseUtils.getDatabase(context));
            }
            return INSTANCE;
        }
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public String getTag() {
        return TAG;
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public String getTableName() {
        return "RequestedScope";
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public AbstractDataObject fromCursor(Cursor cursor) {
        RequestedScope requestedScope;
        // An empty cursor returns null before any field is read.
        if (cursor.getCount() == 0) {
            return null;
        }
        try {
            requestedScope = new RequestedScope();
            requestedScope.id = cursor.getLong(getColumnIndex(cursor, 0));
            // Fields are read by positions 0 through 5 through getColumnIndex, so changing those
            // numbers changes which column fills each field.
            requestedScope.scopeValue = cursor.getString(getColumnIndex(cursor, 1));
            requestedScope.appFamilyId = cursor.getString(getColumnIndex(cursor, 2));
            requestedScope.directedId = cursor.getString(getColumnIndex(cursor, 3));
            // The two token ids are read as longs, while the other values are read as strings.
            requestedScope.accessTokenId = cursor.getLong(getColumnIndex(cursor, 4));
            requestedScope.refreshTokenId = cursor.getLong(getColumnIndex(cursor, 5));
            return requestedScope;
        } catch (Exception e) {
            // Any exception while reading the row returns null, so callers cannot tell a malformed
            // row apart from an empty cursor.
            return null;
        }
    }
}
