package com.ixdenor.analytics.mobile.mlaan;

import android.util.Log;

/**
 * Logging of the analytics SDK; each line names the object it comes from.
 */
final class LogHelper {
    private static final String TAG = "Moat";

    private LogHelper() {
    }

    static void log(int priority, String tag, Object owner, String message) {
        String source = owner == null ? "" : "[" + Integer.toHexString(System.identityHashCode(owner)) + "] ";
        Log.println(priority, TAG + tag, source + message);
    }

    static void logSuccess(String prefix, String message) {
        Log.i(TAG, prefix + message);
    }
}
