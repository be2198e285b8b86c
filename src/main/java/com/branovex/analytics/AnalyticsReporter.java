package com.branovex.analytics;

/**
 * Receives what LogDispatcher sends: log lines, exceptions and keyed values.
 */
public interface AnalyticsReporter {

    void logException(Throwable exception);

    void log(String tag, String message);

    void setString(String key, String value);

    void setInt(String key, int value);

    void setDouble(String key, double value);

    void setBoolean(String key, boolean value);
}
