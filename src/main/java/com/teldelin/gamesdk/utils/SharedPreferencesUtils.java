/*
 * Stores strings and ints in a single private preferences file. A key that was never set reads as
 * "" or 0.
 */
package com.teldelin.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesUtils {
    private static final String NAME = "uuuo_sdk";

    private SharedPreferencesUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to a following get
        // straight away.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
