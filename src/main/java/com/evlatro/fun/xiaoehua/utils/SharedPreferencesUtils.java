/*
 * Wraps the private "fun_config" preferences file, reached through the application context so
 * callers need no Context of their own. Every write uses commit, which writes synchronously before
 * returning. removeAll empties the whole file, session and settings alike.
 */
package com.evlatro.fun.xiaoehua.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlatro.fun.xiaoehua.application.FunApp;

/**
 * The app's one preferences file: session, settings from the server and verification flags.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "fun_config";

    /**
     * Looked up on each call; Android caches the SharedPreferences object per file name, so this
     * does not reread the file.
     */
    private static SharedPreferences getPreferences() {
        return FunApp.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void commitString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void commitBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void removeAll() {
        getPreferences().edit().clear().commit();
    }
}
