/*
 * Static wrappers that pass each message straight to android.util.Log at a fixed level, so the
 * caller picks the level by method name and supplies its own tag. The overloads that take a
 * Throwable hand it on to Log, which adds its stack trace to the entry; nothing here buffers,
 * filters or formats a message.
 */
package com.branovex.logging;

import android.util.Log;

/**
 * The SDK's log: every call goes to Logcat under the caller's tag. The short names (d, i, w, e)
 * and the long ones (debug, info, warn/warning, error) are the same levels.
 */
public final class Logger {

    /**
     * There are no instances; every member is static.
     */
    private Logger() {
    }

    /**
     * Verbose is the only level without a short name, and it has no Throwable overload.
     */
    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * A second name for debug: it writes through Log.d, not at a level of its own.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        warning(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        warning(tag, message, throwable);
    }

    public static void w(String tag, String message) {
        warning(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        warning(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    /**
     * Logs at the error level with the throwable attached, the same as the three-argument error.
     */
    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }
}
