/*
 * Thin static wrappers over the default SharedPreferences of the application instance. Each call
 * looks the preferences up again, so AppLockApp.onCreate must have run first.
 */
package com.personal.reliable.apps.applock.pstr.files;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.personal.reliable.apps.applock.pstr.AppLockApp;

import java.util.Set;

public class PreferenceHelper {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppLockApp.getInstance());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // As with SharedPreferences, a key stored under another type makes the typed getters throw
        // ClassCastException instead of returning the default.
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a get right after already sees the new value
        // in memory.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static Set<String> getAllKeys() {
        // Keys of the map from getAll. Modifying this set does not change the stored preferences.
        return prefs().getAll().keySet();
    }
}
