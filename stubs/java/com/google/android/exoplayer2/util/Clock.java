package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's Clock (a clock). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface Clock {

    /** The system's elapsed-realtime clock. */
    Clock DEFAULT = new Clock() {
        @Override
        public long elapsedRealtime() {
            return android.os.SystemClock.elapsedRealtime();
        }
    };

    long elapsedRealtime();
}
