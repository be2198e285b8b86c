package com.branovex.utils;

/**
 * Something that collects transfer metrics from the player and must be released when it is
 * no longer used.
 */
public interface MetricsListener {

    /** Stops listening to the player. */
    void release();
}
