/*
 * Debug logging under one tag; String.valueOf lets a null message be logged as "null".
 */
package com.evlatro.fun.xiaoehua.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "xiaoehua";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
