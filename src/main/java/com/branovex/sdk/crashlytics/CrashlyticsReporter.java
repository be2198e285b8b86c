/*
 * Passes each AnalyticsReporter call straight to the matching static Crashlytics method, adding
 * only a bracketed tag prefix to log messages.
 */
package com.branovex.sdk.crashlytics;

import com.branovex.analytics.AnalyticsReporter;
import com.crashlytics.android.Crashlytics;

public final class CrashlyticsReporter implements AnalyticsReporter {
    @Override
    public void logException(Throwable exception) {
        Crashlytics.logException(exception);
    }

    @Override
    public void log(String tag, String message) {
        // Tag "Player" and message "started" become "[Player] started"; a null tag or message
        // prints as null.
        Crashlytics.log(String.format("[%s] %s", tag, message));
    }

    @Override
    public void setString(String key, String value) {
        Crashlytics.setString(key, value);
    }

    @Override
    public void setInt(String key, int value) {
        Crashlytics.setInt(key, value);
    }

    @Override
    public void setDouble(String key, double value) {
        Crashlytics.setDouble(key, value);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        Crashlytics.setBool(key, value);
    }
}
