package com.melrelix.livesdk.commons;

import android.content.Context;

/**
 * The application context the SDK runs in, set when the SDK starts.
 */
public class AppContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context.getApplicationContext();
    }
}
