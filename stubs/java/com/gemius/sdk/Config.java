// Stand-in for the Gemius audience and stream measurement SDK, which no registry here serves:
// its global settings. What the app sets is written to Logcat (tag "Gemius").
package com.gemius.sdk;

import android.util.Log;

public final class Config {

    private static final String TAG = "Gemius";

    private Config() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        Log.i(TAG, "logging " + enabled);
    }

    public static void setAppInfo(String name, String version) {
        Log.i(TAG, "app " + name + " " + version);
    }
}
