// Stand-in for com.otherlibrary.tiplibrary.AppPref (a private library, not published): written
// from the app's callers; the app's settings kept in one SharedPreferences file.
package com.otherlibrary.tiplibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings. Every instance for a process shares the same underlying
 * preferences, so a put is seen at once by a get on any thread.
 */
public class AppPref {

    private static final String PREF_NAME = "app_pref";

    private SharedPreferences preferences;

    private AppPref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppPref getPref(Context context) {
        return new AppPref(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
