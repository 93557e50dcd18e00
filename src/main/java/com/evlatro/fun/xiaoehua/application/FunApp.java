package com.evlatro.fun.xiaoehua.application;

import android.app.Application;
import android.content.Context;

/**
 * The application. certifyChange tells the cash tab that a certification was committed since it
 * last loaded, so that it reloads when shown again.
 */
public class FunApp extends Application {
    private static FunApp instance;
    private static boolean certifyChange = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isCertifyChange() {
        return certifyChange;
    }

    public static void setCertifyChange(boolean change) {
        certifyChange = change;
    }
}
