// Stand-in for the Crashlytics crash-reporting SDK, which no registry here serves. It keeps
// nothing and sends nothing: what the app hands it is written to Logcat, so that it can be seen.
// It is the kit that the app starts through the Fabric stand-in.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics extends io.fabric.sdk.android.Kit {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static void setDouble(String key, double value) {
        setString(key, String.valueOf(value));
    }

    public static void setBool(String key, boolean value) {
        setString(key, String.valueOf(value));
    }
}
