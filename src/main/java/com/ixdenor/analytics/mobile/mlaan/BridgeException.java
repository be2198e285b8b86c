package com.ixdenor.analytics.mobile.mlaan;

import android.util.Log;

/**
 * A failure inside the analytics SDK; such failures are logged and never reach the app.
 */
class BridgeException extends Exception {
    BridgeException(String message) {
        super(message);
    }

    static void handleException(Exception e) {
        Log.w("Moat", "Analytics failure, ignored", e);
    }
}
