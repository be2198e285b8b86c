package com.branovex.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branovex.logging.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An implementation of {@link NetworkAvailabilityChecker} that uses the
 * {@link android.net.ConnectivityManager} to determine if a connection is available. If provided
 * with a host, it will also attempt to resolve that to an IP
 */
public final class ConnectivityChecker implements NetworkAvailabilityChecker {
    private final ConnectivityManager connectivityManager;
    private final String host;

    public ConnectivityChecker(final Context context, String host) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.host = host;
    }

    @Override
    public final boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as no
        // connectivity.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // A null host skips resolution, so only the link state is checked.
        if (connected && host != null) {
            connected = canResolveHost();
        }

        return connected;
    }

    /**
     * Attempts to resolve the {@link #host} associated with this checker.
     *
     * @return true if the host could be resolved, false otherwise
     */
    private boolean canResolveHost() {
        try {
            // This is a blocking DNS lookup, so isNetworkAvailable must not run on the main thread
            // when a host is set.
            String address = InetAddress.getByName(host).getHostAddress();
            if (address != null && !address.equals("")) { // Check that an address was returned
                return true;
            }
            Logger.error("ConnectivityCheck", "Unable to resolve host " + host +
                    ", assuming no connectivity.");
        } catch (UnknownHostException e) {
            // We couldn't resolve the host
            Logger.error("ConnectivityCheck", "Unknown host " + host + ", assuming no connectivity.");
        }
        return false;
    }
}
