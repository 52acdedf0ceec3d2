/*
 * Provides one lazily opened, shared, writable SQLite database, along with small string and
 * package-info helpers. getDatabase opens the database once through AuthDatabaseHelper and keeps
 * it in a static field that later calls return. Because it is synchronized, concurrent first calls
 * cannot open it twice. split2 and join convert between delimited strings and arrays, trim their
 * input, and return null on empty input. The two app-info methods read the package manager and
 * fall back to a default when the lookup fails.
 */
package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.regex.Pattern;

import com.amazon.identity.auth.device.datastore.AuthDatabaseHelper;

public final class DatabaseUtils {
    /**
     * Set after the first successful open; stays null if opening throws, so the next call tries
     * again.
     */
    public static SQLiteDatabase database = null;
    public static SQLiteDatabase backupDatabase = null;
    public static Boolean cachedFlag = null;

    /**
     * Always throws, so callers use only the static members.
     */
    public DatabaseUtils() throws Exception {
        throw new Exception("This class is not instantiable!");
    }

    public static synchronized SQLiteDatabase getDatabase(final Context context) {
        if (null == database) {
            final SQLiteOpenHelper helper = new AuthDatabaseHelper(context);
            try {
                database = helper.getWritableDatabase();
            } catch (final SQLiteException sqe) {
                // No fallback when the database cannot be opened.
                throw sqe;
            }
        }
        return database;
    }


    /**
     * Splits a string on any of the given delimiter characters.
     * @param str         string to split
     * @param delimiters string containing delimiters, e.g. "_-,."
     * @return array of split string
     */
    public static String[] split2(final String str, final String delimiters) {
        final boolean noString = str == null || str.trim().length() <= 0;
        if (noString) {
            return null;
        } else {
            // The delimiters, quoted, become a regex character class: "_-," splits "a_b-c,d" into
            // a, b, c and d.
            final String pattern = "[" + Pattern.quote(delimiters) + "]";
            // Trimming first keeps outer whitespace out of the end pieces; split drops trailing
            // empty strings, so "a,," with "," gives just "a".
            return str.trim().split(pattern);
        }
    }

    public static String join(final String[] strValues, final String delimiter) {
        final boolean noString = strValues == null || strValues.length <= 0;
        if (noString) {
            return null;
        } else {
            String returnString = "";
            for (int i = 0; i < strValues.length; i++) {
                // Trims each element and puts the delimiter only between elements: {" a", "b "}
                // with "," gives "a,b".
                returnString = returnString + strValues[i].trim() + ((i == strValues.length - 1) ? "" : delimiter);
            }
            return returnString;
        }
    }

    public static String getAppVersion(final Context context) {
        // Returned as is when the package lookup throws NameNotFoundException.
        String version = "N/A";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException nme) {
        }
        return version;
    }

    public static String getAppLabel(final Context context) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Uses the package name when the application info lookup failed.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : context.getPackageName());
        return applicationName;
    }
}
