/*
 * Static wrapper over android.util.Log under one tag. Every method checks the shared enable flag
 * first, so nothing is logged until setEnable(true).
 */
package com.alritra.gamesdk.util;

import android.util.Log;

/**
 * The SDK's log, tag "AloneSDK"; silent until the configuration turns it on.
 */
public class SDKLog {
    private static final String TAG = "AloneSDK";
    /**
     * Defaults to false.
     */
    private static boolean enable;

    public static void setEnable(boolean enable) {
        SDKLog.enable = enable;
    }

    public static void i(String msg) {
        if (enable) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (enable) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable e) {
        if (enable) {
            Log.e(TAG, msg, e);
        }
    }
}
