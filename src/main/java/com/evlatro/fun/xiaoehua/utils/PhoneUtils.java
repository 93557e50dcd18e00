/*
 * Reads two device facts: the Android id from secure settings, and the model name that Build
 * reports.
 */
package com.evlatro.fun.xiaoehua.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PhoneUtils {

    /**
     * The device's Android id, which needs no permission.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
