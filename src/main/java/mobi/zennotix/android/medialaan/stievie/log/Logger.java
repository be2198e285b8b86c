/*
 * Sends app log messages and throwables to Crashlytics, not to logcat. If a Crashlytics call
 * throws, the failure is caught and written to the Android log under the tag "Log", so logging
 * never propagates an exception to the caller. Every public method returns -1 whatever happens.
 */
package mobi.zennotix.android.medialaan.stievie.log;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Logger {
    private static void logToCrashlytics(int level, String tag, String msg) {
        try {
            Crashlytics.log(level, tag, msg);
        } catch (Exception e) {
            Log.e("Log", e.getMessage(), e);
        }
    }

    private static void logThrowable(Throwable th) {
        try {
            Crashlytics.logException(th);
        } catch (Exception e) {
            Log.e("Log", e.getMessage(), e);
        }
    }

    public static int verbose(String tag, String msg) {
        logToCrashlytics(Log.VERBOSE, tag, msg);
        // The return value is a fixed -1 and carries no result of the logging.
        return -1;
    }

    public static int info(String tag, String msg) {
        logToCrashlytics(Log.INFO, tag, msg);
        return -1;
    }

    public static int warning(String tag, String msg) {
        logToCrashlytics(Log.WARN, tag, msg);
        return -1;
    }

    /**
     * The message is logged at WARN first, and the throwable is then reported as a separate
     * exception record.
     */
    public static int warningWithThrowable(String tag, String msg, Throwable th) {
        logToCrashlytics(Log.WARN, tag, msg);
        logThrowable(th);
        return -1;
    }

    public static int error(String tag, String msg) {
        logToCrashlytics(Log.ERROR, tag, msg);
        return -1;
    }

    public static int errorWithThrowable(String tag, String msg, Throwable th) {
        logToCrashlytics(Log.ERROR, tag, msg);
        logThrowable(th);
        return -1;
    }
}
