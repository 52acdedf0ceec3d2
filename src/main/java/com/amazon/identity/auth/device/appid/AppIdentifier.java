/*
 * Looks up a package's registration row in the local AppInfo table and copies its four columns
 * into an AppInfo, or returns null when no row matches.
 */
package com.amazon.identity.auth.device.appid;

import android.content.Context;
import android.database.Cursor;

import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.device.datastore.AppInfoDatabaseHelper;

/**
 * Reads an app's registration from the "AppInfo" table.
 */
public class AppIdentifier {

    /**
     * The registration of the package, or null when the table holds none.
     */
    public AppInfo getAppInfo(final String packageName, final Context context) {
        final AppInfoDatabaseHelper helper = new AppInfoDatabaseHelper(context);
        // Only the first matching row is read, so further rows with the same package name are
        // ignored; try-with-resources closes the cursor before the finally block closes the
        // helper.
        try (Cursor cursor = helper.getReadableDatabase().query("AppInfo",
                new String[] {"AppFamilyId", "ClientId", "AuthzHost", "ExchangeHost"}, "PackageName = ?",
                new String[] {packageName}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            final AppInfo appInfo = new AppInfo();
            // The column indexes follow the order of the projection array: family id 0, client id
            // 1, authorization host 2, exchange host 3.
            appInfo.appFamilyId = cursor.getString(0);
            appInfo.clientId = cursor.getString(1);
            appInfo.authzHost = cursor.getString(2);
            appInfo.exchangeHost = cursor.getString(3);
            return appInfo;
        } finally {
            helper.close();
        }
    }
}
