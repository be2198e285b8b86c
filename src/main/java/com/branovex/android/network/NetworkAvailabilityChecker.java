package com.branovex.android.network;

/**
 * Tells whether the network can be used.
 */
public interface NetworkAvailabilityChecker {

    boolean isNetworkAvailable();
}
