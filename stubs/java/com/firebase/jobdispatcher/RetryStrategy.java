// Stand-in for Firebase JobDispatcher's RetryStrategy (not served by any registry): how long to
// wait before a job that asked to be rescheduled runs again.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    /** Waits 30 seconds more after each failed run. */
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(30, 3600);

    final int initialBackoffSeconds;
    final int maximumBackoffSeconds;

    RetryStrategy(int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }

    /** The wait before run number {@code failedRuns + 1}. */
    int backoffSeconds(int failedRuns) {
        return Math.min(maximumBackoffSeconds, initialBackoffSeconds * Math.max(1, failedRuns));
    }
}
