/*
 * Opens the shared data-store database through the device-protected storage context and creates
 * the AppInfo table with two indexes. The IF NOT EXISTS clauses make creation harmless to repeat,
 * and upgrading between schema versions leaves every table as it is.
 */
package com.amazon.identity.auth.device.datastore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

public final class AppInfoDatabaseHelper
  extends MAPDataStoreHelper
{
  public static final String TAG = AppInfoDatabaseHelper.class.getName();
  
  @TargetApi(Build.VERSION_CODES.R)
  public AppInfoDatabaseHelper(Context context)
  {
    // The device-protected storage context lets the database be opened before the user first
    // unlocks the device.
    super(context.createDeviceProtectedStorageContext());
  }
  
  public void onCreate(SQLiteDatabase db)
  {
    // PackageName must be unique and AppVariantId is the primary key, so a second row with either
    // value already present is rejected.
    db.execSQL("CREATE TABLE IF NOT EXISTS AppInfo (AppFamilyId TEXT NOT NULL, PackageName TEXT NOT NULL, AllowedScopes TEXT, GrantedPermissions TEXT, ClientId TEXT, AppVariantId TEXT,AuthzHost TEXT, ExchangeHost TEXT, Payload TEXT,UNIQUE (PackageName), PRIMARY KEY (AppVariantId))");
    db.execSQL("CREATE INDEX IF NOT EXISTS app_info_index_pkg_name ON AppInfo (PackageName)");
    db.execSQL("CREATE INDEX IF NOT EXISTS app_info_index_app_variant_id ON AppInfo (AppVariantId)");
  }
  
  /**
   * An empty upgrade means an existing AppInfo table keeps its current columns.
   */
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
