/*
 * Singleton store for the "Profile" table that turns cursor rows into Profile objects. getInstance
 * creates the shared instance together with a DataSourceTracker, and registers the instance with
 * that tracker on every call. fromCursor decodes the profile data through the tracker, so the
 * tracker must exist before any row is read.
 */
package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;
import com.amazon.identity.auth.device.dataobject.Profile;
import com.amazon.identity.auth.device.utils.DatabaseUtils;

public class ProfileDataStore extends BaseDataStore {

    public static final String TAG = "com.amazon.identity.auth.device.datastore.m";
    public static ProfileDataStore instance;
    public static DataSourceTracker profileSource;

    public ProfileDataStore(SQLiteDatabase database) {
        super(database);
    }

    /**
     * The synchronized method and the inner block both lock the class monitor. Only the first
     * caller's context is used to open the database and build the tracker, but track runs again on
     * each call.
     */
    public static synchronized ProfileDataStore getInstance(Context context) {
        synchronized (ProfileDataStore.class) {
            if (instance == null) {
                instance = new ProfileDataStore(DatabaseUtils.getDatabase(context));
                profileSource = new DataSourceTracker<>(context, "ProfileDataSource");
            }
            profileSource.track(instance);
            return instance;
        }
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public String getTag() {
        return TAG;
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public String getTableName() {
        return "Profile";
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public String[] getColumns() {
        return Profile.ALL_COLUMNS;
    }

    @Override // com.amazon.identity.auth.device.datastore.BaseDataStore
    public AbstractDataObject fromCursor(Cursor cursor) {
        Profile profile;
        // An empty cursor yields null without reading any column.
        if (cursor.getCount() == 0) {
            return null;
        }
        try {
            profile = new Profile();
            profile.id = cursor.getLong(getColumnIndex(cursor, 0));
            profile.appId = cursor.getString(getColumnIndex(cursor, 2));
            // The expiry is stored as text. It is parsed by parseDate and then cut to whole
            // seconds, so a value that cannot be parsed throws here.
            profile.expirationDate = MAPDataStoreHelper.truncateToSeconds(MAPDataStoreHelper.parseDate(cursor.getString(getColumnIndex(cursor, 1))));
            // The stored data column is decoded through the shared tracker rather than used as raw
            // text.
            profile.data = profileSource.decode(cursor.getString(getColumnIndex(cursor, 3)));
            return profile;
        } catch (Exception e) {
            // Any failure while reading the row, such as a bad date, a failed decode or a missing
            // column, makes the method return null instead of throwing.
            return null;
        }
    }
}
