package com.melrelix.livesdk.commons.log;

import android.util.Log;

import com.melrelix.livesdk.commons.info.DebugConfig;

/**
 * The SDK's log: info lines only when the debug log is on, errors always.
 */
public class Logger implements ILogger {

    private static final String TAG = "LiveSdk";

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    @Override
    public void info(String message) {
        if (DebugConfig.isDebugLog()) {
            Log.i(TAG, tag + ": " + message);
        }
    }

    public static void error(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
