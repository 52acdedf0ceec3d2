/*
 * Turns rows of the AuthorizationToken table into AuthorizationToken objects. getInstance opens
 * the database once through DatabaseUtils and shares the store. fromCursor reads whichever row the
 * cursor is positioned on, so callers must move it to a row first. getColumnIndex maps each
 * position to the name at that index of ALL_COLUMNS.
 */
package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;
import com.amazon.identity.auth.device.dataobject.AuthorizationToken;
import com.amazon.identity.auth.device.utils.DatabaseUtils;

/**
 * Singleton store for the "AuthorizationToken" table: each row is an access or refresh token.
 */
public final class TokenDataStore extends BaseDataStore {
    public static final String TAG = TokenDataStore.class.getName();
    public static TokenDataStore instance;

    public TokenDataStore(final SQLiteDatabase database) {
        super(database);
    }

    public static synchronized TokenDataStore getInstance(final Context context) {
        if (instance == null) {
            instance = new TokenDataStore(DatabaseUtils.getDatabase(context));
        }
        return instance;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getTableName() {
        return "AuthorizationToken";
    }

    @Override
    public String[] getColumns() {
        return AuthorizationToken.ALL_COLUMNS;
    }

    @Override
    public AbstractDataObject fromCursor(final Cursor cursor) {
        // An empty result gives null rather than a read error.
        if (cursor.getCount() == 0) {
            return null;
        }
        // Any failure yields null: a column name absent from the result, a date that does not
        // parse, or a type text other than exactly ACCESS or REFRESH, which valueOf rejects.
        try {
            final AuthorizationToken token = new AuthorizationToken();
            token.id = cursor.getLong(getColumnIndex(cursor, 0));
            token.appFamilyId = cursor.getString(getColumnIndex(cursor, 1));
            token.token = cursor.getString(getColumnIndex(cursor, 2));
            token.creationTime = MAPDataStoreHelper.parseDate(cursor.getString(getColumnIndex(cursor, 3)));
            token.expirationTime = MAPDataStoreHelper.parseDate(cursor.getString(getColumnIndex(cursor, 4)));
            token.miscData = cursor.getBlob(getColumnIndex(cursor, 5));
            // The type column holds the enum constant's name; for example "REFRESH" becomes
            // TokenType.REFRESH.
            token.tokenType = AuthorizationToken.TokenType.valueOf(cursor.getString(getColumnIndex(cursor, 6)));
            token.directedId = cursor.getString(getColumnIndex(cursor, 7));
            return token;
        } catch (final Exception e) {
            return null;
        }
    }
}
