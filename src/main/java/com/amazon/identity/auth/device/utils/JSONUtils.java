package com.amazon.identity.auth.device.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Returns the strings of the JSON array under the key, or null if there is no array
     * or one of its elements cannot be read as a string.
     */
    public static String[] optStringArray(final JSONObject json, final String key) {
        final JSONArray jsonArray = json.optJSONArray(key);
        List<String> stringList = null;
        if (jsonArray != null) {
            // Sized to the array length, since every element is expected to be added.
            stringList = new ArrayList<String>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    stringList.add(jsonArray.getString(i));
                } catch (final JSONException e) {
                    // One unreadable element discards the whole list, so callers get null rather
                    // than a partial array.
                    stringList = null;
                    break;
                }
            }
        }
        // An empty JSON array gives an empty String array, not null.
        return (stringList == null ? null : stringList
                .toArray(new String[stringList.size()]));
    }
}
