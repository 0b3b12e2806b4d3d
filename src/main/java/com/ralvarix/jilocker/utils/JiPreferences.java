/*
 * Wraps one private SharedPreferences file in static getters and setters. initPreferences must run
 * first; until then mPrefs is null and every call throws.
 */
package com.ralvarix.jilocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. An unset int reads -1, an unset String null.
 */
public class JiPreferences {
    private static final String PREFS_NAME = "jilocker_prefs";
    private static SharedPreferences mPrefs;

    public static void initPreferences(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return mPrefs.getInt(key, -1);
    }

    public static void setInt(String key, int value) {
        // commit writes to disk before returning; its success flag is not passed on.
        mPrefs.edit().putInt(key, value).commit();
    }

    public static String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public static void setString(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    /**
     * All keys are removed in one commit, and keys that were never set are ignored.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
