/*
 * Creates the schema the data stores share: the Profile, RequestedScope and AuthorizationToken
 * tables, each with an autoincrement Id. IF NOT EXISTS lets onCreate run again over existing
 * tables without error.
 */
package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the tables of the data stores, one column set per data object, in the column order of
 * each object's ALL_COLUMNS.
 */
public final class AuthDatabaseHelper extends MAPDataStoreHelper {

    public AuthDatabaseHelper(final Context context) {
        super(context);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Inserting a row without a NOT NULL column fails. Column names must match each data
        // object's ALL_COLUMNS, since stores look columns up by those names and
        // getColumnIndexOrThrow throws on any missing one.
        db.execSQL("CREATE TABLE IF NOT EXISTS Profile (Id INTEGER PRIMARY KEY AUTOINCREMENT, ExpirationTime TEXT NOT NULL, AppId TEXT NOT NULL, Data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS RequestedScope (Id INTEGER PRIMARY KEY AUTOINCREMENT, ScopeValue TEXT NOT NULL, AppFamilyId TEXT NOT NULL, DirectedId TEXT, AccessTokenId INTEGER, RefreshTokenId INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS AuthorizationToken (Id INTEGER PRIMARY KEY AUTOINCREMENT, AppFamilyId TEXT NOT NULL, Token TEXT NOT NULL, CreationTime TEXT NOT NULL, ExpirationTime TEXT NOT NULL, MiscData BLOB, type TEXT NOT NULL, DirectedId TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
