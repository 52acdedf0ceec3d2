/*
 * Base SQLite helper that fixes the database name and schema version for its subclasses. It also
 * holds static helpers shared by the data stores: one truncates dates to whole seconds, two format
 * and parse stored timestamps, and one clears every store.
 */
package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class MAPDataStoreHelper
  extends SQLiteOpenHelper
{
  public static final long ONE_SECOND_MILLIS = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS);
  public static final String TAG = MAPDataStoreHelper.class.getName();
  
  public MAPDataStoreHelper(Context context)
  {
    // Raising the version 9 makes onUpgrade run on databases created with an older version.
    super(context, "MAPDataStore.db", null, 9);
  }
  
  public static Date truncateToSeconds(Date date)
  {
    if (date != null) {
      // Integer division then multiplication drops the milliseconds, for example 1234567 becomes
      // 1234 then 1234000. The passed Date is changed in place, and null is returned unchanged.
      date.setTime(date.getTime() / ONE_SECOND_MILLIS * ONE_SECOND_MILLIS);
    }
    return date;
  }
  
  public static void clearAll(Context context)
  {
    DeviceDataStore.getInstance(context).clear();
    TokenDataStore.getInstance(context).clear();
    RequestedScopeDataStore.getInstance(context).clear();
    ProfileDataStore.getInstance(context).clear();
    ProfileCodec.getInstance(context).clear();
  }
  
  public static SimpleDateFormat createUtcDateFormat()
  {
    // A new formatter is built on every call, so no instance is shared between callers.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }
  
  public static Date parseDate(String text)
    throws ParseException
  {
    // A trailing Z selects the UTC pattern; any other text is parsed in the device's default time
    // zone. Null input throws NullPointerException.
    if (text.endsWith("Z")) {
      return createUtcDateFormat().parse(text);
    }
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
  }
}
