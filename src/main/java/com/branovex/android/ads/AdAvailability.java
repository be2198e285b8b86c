package com.branovex.android.ads;

/**
 * Provides advert availability.
 */
public interface AdAvailability {
    /**
     * @return true if there are ads available
     */
    boolean isAvailable();
}
