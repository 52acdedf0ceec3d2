/*
 * Keeps one shared SharedPreferences handle for the device's values. getInstance creates it on the
 * first call, and later calls return it whatever context they pass.
 */
package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton store of the device's own values, kept in the "DeviceDataStore" preferences file.
 */
public final class DeviceDataStore {
    public static DeviceDataStore instance;
    public final SharedPreferences preferences;

    public DeviceDataStore(final Context context) {
        this.preferences = context.getSharedPreferences("DeviceDataStore", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceDataStore getInstance(final Context context) {
        if (instance == null) {
            instance = new DeviceDataStore(context);
        }
        return instance;
    }

    public void clear() {
        // commit writes synchronously, so the file is empty when clear returns.
        preferences.edit().clear().commit();
    }
}
