package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One data source (such as the profile data): the stores that hold its rows, and the decoding of
 * its stored data, which is kept as the Base64 form of its UTF-8 text.
 *
 * @param <T> the type of store tracked
 */
public class DataSourceTracker<T extends BaseDataStore> {
    public final String sourceName;
    public final Set<T> stores = new LinkedHashSet<>();

    public DataSourceTracker(final Context context, final String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Records the store as holding this source's rows; a store already recorded stays once.
     */
    public synchronized void track(final T store) {
        stores.add(store);
    }

    /**
     * The text of stored data; null stays null.
     */
    public String decode(final String stored) {
        if (stored == null) {
            return null;
        }
        return new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
