package mobi.zennotix.android.medialaan.stievie.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, from the ConnectivityManager's active
 * network. The fragments use an instance as their ContextCondition; the other callers use the
 * static checks.
 */
public final class ConnectivityChecker implements ContextCondition {

    @Override
    public boolean isAvailable(Context context) {
        return isConnected(context);
    }

    /**
     * True when there is an active network and it is connected. No active network (null) counts
     * as offline.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }

    public static boolean hasInternetConnection(Context context) {
        return isConnected(context);
    }
}
