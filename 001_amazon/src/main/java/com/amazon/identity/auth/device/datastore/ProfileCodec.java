package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton holder of what the profile data's coding keeps for the app, in the "ProfileCodec"
 * preferences file.
 */
public final class ProfileCodec {
    public static ProfileCodec instance;
    public final SharedPreferences preferences;

    public ProfileCodec(final Context context) {
        this.preferences = context.getSharedPreferences("ProfileCodec", Context.MODE_PRIVATE);
    }

    public static synchronized ProfileCodec getInstance(final Context context) {
        if (instance == null) {
            instance = new ProfileCodec(context);
        }
        return instance;
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
