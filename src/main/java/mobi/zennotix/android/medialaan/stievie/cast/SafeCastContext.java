package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import mobi.zennotix.android.medialaan.stievie.log.Logger;

/**
 * Static helpers that put a Google Play services check in front of cast context creation. The
 * class cannot be instantiated.
 */
public final class SafeCastContext {
    private final static String TAG = "SafeCastContext";

    private SafeCastContext() {
        // Private constructor
    }

    /**
     * Checks whether Google Play services ({@link GoogleApiAvailability}) are available.
     *
     * @param context a context
     * @return true if Google Play services are available, false otherwise
     */
    public static boolean isGoogleApiAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Returns null when Google Play services are not available or the cast context cannot be created.
     * Otherwise returns the result of {@link CastContext#getSharedInstance(Context)}.
     *
     * @param context a context
     * @return null or {@link CastContext#getSharedInstance(Context)}
     */
    public static CastContext getSharedInstance(Context context) {
        // Checking availability first keeps the cast framework from being called when Play
        // services are missing. Any exception from creation is logged and returned as null, so
        // callers must handle null.
        if (SafeCastContext.isGoogleApiAvailable(context)) {
            try {
                return CastContext.getSharedInstance(context);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, e.getMessage(), e);
                return null;
            }
        } else {
            return null;
        }
    }
}
