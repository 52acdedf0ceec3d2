/*
 * Covers the SDK's local storage without a network. Rows inserted straight into the SQLite tables
 * are read back through each data store's fromCursor. MAPDataStoreHelper.clearAll empties the
 * tables and the two preference stores. The date, string, JSON, platform and token helpers are
 * checked with fixed inputs. freshStores drops the cached singletons and database so each test
 * opens its own, and closeDatabase closes it.
 */
package com.amazon.identity.auth.device.datastore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.amazon.identity.auth.device.dataobject.AuthorizationToken;
import com.amazon.identity.auth.device.dataobject.Profile;
import com.amazon.identity.auth.device.dataobject.RequestedScope;
import com.amazon.identity.auth.device.token.AccessAtzToken;
import com.amazon.identity.auth.device.token.RefreshAtzToken;
import com.amazon.identity.auth.device.utils.DatabaseUtils;
import com.amazon.identity.auth.device.utils.JSONUtils;
import com.amazon.identity.auth.device.utils.PlatformUtils;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows of the SDK's database come back as objects, every store clears, the helpers compute. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void freshStores() {
        // The stores and DatabaseUtils keep instances in statics; without nulling them a test
        // could get the database closed after the previous test.
        DatabaseUtils.database = null;
        ProfileDataStore.instance = null;
        RequestedScopeDataStore.INSTANCE = null;
        TokenDataStore.instance = null;
        DeviceDataStore.instance = null;
        ProfileCodec.instance = null;
        app = RuntimeEnvironment.getApplication();
        db = DatabaseUtils.getDatabase(app);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * pairs alternate column name and value, and each value goes in as text: 7 becomes "7", yet
     * the scope ids still read back as 7 and 8.
     */
    private void row(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }

    private Object first(BaseDataStore store, String where, String... args) {
        // Using the store's own table and columns gives fromCursor the columns it expects.
        // moveToFirst's result is ignored, so on an empty cursor fromCursor is called with no
        // current row, and the tests expect null.
        try (Cursor cursor = db.query(store.getTableName(), store.getColumns(), where, args, null, null, null)) {
            cursor.moveToFirst();
            return store.fromCursor(cursor);
        }
    }

    @Test
    public void profileAndScopeRowsComeBackAsObjects() throws Exception {
        // The Profile Data column holds Base64 text, and the store is expected to decode it back
        // to the JSON string.
        String data = Base64.encodeToString("{\"name\":\"Ann\"}".getBytes("UTF-8"), Base64.DEFAULT);
        row("Profile", "ExpirationTime", "2030-01-02 03:04:05Z", "AppId", "app-1", "Data", data);
        row("RequestedScope", "ScopeValue", "profile", "AppFamilyId", "fam", "DirectedId", "user-1",
                "AccessTokenId", 7, "RefreshTokenId", 8);

        Profile profile = (Profile) first(ProfileDataStore.getInstance(app), null);
        RequestedScope scope = (RequestedScope) first(RequestedScopeDataStore.getInstance(app), null);

        // Row ids start at 1 because each test's database is new.
        assertEquals(1, profile.id);
        assertEquals("app-1", profile.appId);
        assertEquals(MAPDataStoreHelper.parseDate("2030-01-02 03:04:05Z"), profile.expirationDate);
        assertEquals("{\"name\":\"Ann\"}", profile.data);
        assertEquals(1, scope.id);
        assertEquals("profile", scope.scopeValue);
        assertEquals("fam", scope.appFamilyId);
        assertEquals("user-1", scope.directedId);
        assertEquals(7, scope.accessTokenId);
        assertEquals(8, scope.refreshTokenId);
    }

    @Test
    public void badDateRowAndEmptyCursorGiveNull() {
        // An unparseable ExpirationTime makes fromCursor return null rather than throw.
        row("Profile", "ExpirationTime", "soon", "AppId", "app-1");
        ProfileDataStore store = ProfileDataStore.getInstance(app);

        assertNull(first(store, null));
        // A query that matches no row, and an empty RequestedScope table, also give null.
        assertNull(first(store, "AppId = ?", "none"));
        assertNull(first(RequestedScopeDataStore.getInstance(app), null));
    }

    @Test
    public void clearAllEmptiesEveryStore() {
        row("Profile", "ExpirationTime", "2030-01-02 03:04:05Z", "AppId", "a");
        row("RequestedScope", "ScopeValue", "profile", "AppFamilyId", "fam");
        // The type value ACCESS reads back as TokenType.ACCESS.
        row("AuthorizationToken", "AppFamilyId", "fam", "Token", "t", "CreationTime", "2030-01-02 03:04:05Z",
                "ExpirationTime", "2030-01-02 04:04:05Z", "type", "ACCESS");
        AuthorizationToken token = (AuthorizationToken) first(TokenDataStore.getInstance(app), null);
        assertEquals(AuthorizationToken.TokenType.ACCESS, token.tokenType);
        // commit writes synchronously, so both values exist before clearAll runs.
        DeviceDataStore.getInstance(app).preferences.edit().putString("serial", "s").commit();
        ProfileCodec.getInstance(app).preferences.edit().putString("k", "v").commit();

        MAPDataStoreHelper.clearAll(app);

        for (String table : new String[] {"Profile", "RequestedScope", "AuthorizationToken"}) {
            // queryNumEntries belongs to the framework's DatabaseUtils, not the SDK class of the
            // same name imported above.
            assertEquals(table, 0, android.database.DatabaseUtils.queryNumEntries(db, table));
        }
        assertTrue(DeviceDataStore.getInstance(app).preferences.getAll().isEmpty());
        assertTrue(ProfileCodec.getInstance(app).preferences.getAll().isEmpty());
    }

    @Test
    public void appInfoTableKeepsOneRowPerPackage() {
        SQLiteDatabase appInfo = new AppInfoDatabaseHelper(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("AppFamilyId", "fam");
        values.put("PackageName", "pkg");
        values.put("AppVariantId", "v1");
        // insert returns -1 on a constraint failure instead of throwing; a second row for package
        // pkg is refused even with another variant id.
        assertTrue(appInfo.insert("AppInfo", null, values) > 0);
        values.put("AppVariantId", "v2");
        assertEquals(-1, appInfo.insert("AppInfo", null, values));
        appInfo.close();
    }

    @Test
    public void helpersComputeAsTheirCommentsSay() throws Exception {
        // truncateToSeconds drops the milliseconds: 1234567 ms becomes 1234000 ms.
        assertEquals(1234000, MAPDataStoreHelper.truncateToSeconds(new Date(1234567)).getTime());
        assertNull(MAPDataStoreHelper.truncateToSeconds(null));
        assertEquals(0, MAPDataStoreHelper.parseDate("1970-01-01 00:00:00Z").getTime());
        // Without the Z the time is read in the default zone, so local midnight at epoch equals
        // minus the zone's offset at time 0: -3600000 in a zone one hour ahead of UTC.
        assertEquals(-TimeZone.getDefault().getOffset(0), MAPDataStoreHelper.parseDate("1970-01-01 00:00:00").getTime());

        // split2 trims the input and splits on any one of the listed characters; a blank input
        // gives null, not an empty array.
        assertArrayEquals(new String[] {"a", "b", "c", "d", "e"}, DatabaseUtils.split2(" a_b-c,d.e ", "_-,."));
        assertNull(DatabaseUtils.split2("  ", ","));
        // join trims each element, and an empty array gives null.
        assertEquals("a,b", DatabaseUtils.join(new String[] {" a ", "b"}, ","));
        assertNull(DatabaseUtils.join(new String[0], ","));
        ContextWrapper unknown = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.pkg";
            }
        };
        // For a package the package manager doesn't know, getAppVersion gives "N/A" and
        // getAppLabel falls back to the package name.
        assertEquals("N/A", DatabaseUtils.getAppVersion(unknown));
        assertEquals("no.such.pkg", DatabaseUtils.getAppLabel(unknown));

        JSONObject json = new JSONObject("{\"ok\":[\"x\",\"y\"],\"empty\":[]}");
        // optStringArray returns an empty array for [] and null for a missing key.
        assertArrayEquals(new String[] {"x", "y"}, JSONUtils.optStringArray(json, "ok"));
        assertEquals(0, JSONUtils.optStringArray(json, "empty").length);
        assertNull(JSONUtils.optStringArray(json, "none"));

        assertEquals(false, PlatformUtils.isFireOs(app));
        // isFireOs follows this system feature, so it turns true once the feature is set.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.software.fireos", true);
        assertEquals(true, PlatformUtils.isFireOs(app));

        // Expiry is the creation time plus the lifetime in ms: 1000 + 3600000 = 3601000.
        AccessAtzToken access = new AccessAtzToken("at", "dm", "app", new Date(1000), 3600000, null);
        assertEquals(3601000, access.expirationTime.getTime());
        assertEquals(AuthorizationToken.TokenType.ACCESS, new AccessAtzToken().tokenType);
        RefreshAtzToken refresh = new RefreshAtzToken("rt", "dm", "app", new Date(1000), null);
        // A refresh token's expiration equals its creation date.
        assertEquals(new Date(1000), refresh.expirationTime);
        assertEquals(AuthorizationToken.TokenType.REFRESH, new RefreshAtzToken().tokenType);
    }
}
