package com.branovex.utils;

/**
 * Time unit helpers of the SDK.
 */
public final class Durations {

    private Durations() {
    }

    /** Microseconds to milliseconds. */
    public static long toMs(long us) {
        return us / 1000;
    }
}
