package com.torlavik.apk_framework.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlavik.apk_framework.data.G;

/**
 * The app's shared preferences, through G's context.
 */
public class SP {
    private static final String NAME = "SP";

    private static SharedPreferences get() {
        // One private file, "SP", for every key.
        return G.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never set gives null.
     */
    public static String getString(String key) {
        // Same as getString(key, null).
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return get().getString(key, defaultValue);
    }

    /**
     * apply writes to disk later, but getString sees the new value at once.
     */
    public static void set(String key, String value) {
        get().edit().putString(key, value).apply();
    }

    /**
     * Kept as text, so getString reads it back.
     */
    public static void set(String key, long value) {
        set(key, String.valueOf(value));
    }

    /**
     * Afterwards getString(key) gives null again.
     */
    public static void remove(String key) {
        get().edit().remove(key).apply();
    }
}
