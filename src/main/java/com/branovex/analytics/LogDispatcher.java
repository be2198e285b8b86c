/*
 * Fans logging calls out to every AnalyticsReporter added through addLogger, in the order they
 * were added, using one static list shared by the whole process. Ints, doubles and booleans go to
 * the matching reporter setters, longs go as strings and exceptions go to logException. With no
 * reporters added, every call does nothing.
 */
package com.branovex.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches all logging events to all registered AnalyticsReporter implementations
 */
public final class LogDispatcher {

    private static final List<AnalyticsReporter> loggers = new ArrayList<>();

    public static void logException(Throwable exception) {
        for (AnalyticsReporter logger : loggers) {
            logger.logException(exception);
        }
    }

    public static void logDebug(String tag, String message) {
        for (AnalyticsReporter logger : loggers) {
            logger.log(tag, message);
        }
    }

    /**
     * Warnings reach reporters through the same log(tag, message) call as logDebug, so reporters
     * cannot tell the two levels apart.
     */
    public static void logWarning(String tag, String message) {
        for (AnalyticsReporter logger : loggers) {
            logger.log(tag, message);
        }
    }

    public static void logInt(String key, int value) {
        for (AnalyticsReporter logger : loggers) {
            logger.setInt(key, value);
        }
    }

    public static void logDouble(String key, double value) {
        for (AnalyticsReporter logger : loggers) {
            logger.setDouble(key, value);
        }
    }

    public static void logBoolean(String key, boolean value) {
        for (AnalyticsReporter logger : loggers) {
            logger.setBoolean(key, value);
        }
    }

    /** Reporters have no long values, so the value goes as its decimal string. */
    public static void logLong(String key, long value) {
        for (AnalyticsReporter logger : loggers) {
            logger.setString(key, Long.toString(value));
        }
    }

    /**
     * No duplicate check: a reporter added twice receives every call twice. Nothing here removes a
     * reporter.
     */
    public static void addLogger(AnalyticsReporter analyticsLogger) {
        loggers.add(analyticsLogger);
    }

}
