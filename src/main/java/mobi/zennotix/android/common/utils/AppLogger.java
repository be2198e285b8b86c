/*
 * Writes the helper library's log lines to Logcat: plain messages at debug level, messages with a
 * throwable at error level.
 */
package mobi.zennotix.android.common.utils;

import android.util.Log;

/**
 * The helper library's logging, to Logcat.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logWithThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
