/*
 * Wraps a private SharedPreferences file, opened by name through the application context, for
 * reading and writing string values.
 */
package com.jalvaza.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private final SharedPreferences preferences;

    private PreferenceUtils(String name) {
        preferences = AppUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(String name) {
        // Each call builds a new wrapper around the file of that name.
        return new PreferenceUtils(name);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
