/*
 * Logs the throwable with its message, even a null message.
 */
package com.alritra.alonesdk.internal.exception;

import com.alritra.gamesdk.util.SDKLog;

public class ErrorUtil {
    public static void printStacktrace(Throwable e) {
        SDKLog.e(String.valueOf(e.getMessage()), e);
    }
}
