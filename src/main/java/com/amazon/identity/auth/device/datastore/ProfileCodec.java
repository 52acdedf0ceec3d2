package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton state of the profile data's coding, kept in the "ProfileCodec" preferences file, which
 * clear() empties along with the other stores.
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
