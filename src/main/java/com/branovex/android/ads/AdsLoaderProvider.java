package com.branovex.android.ads;

/**
 * A provider for ads loaders
 */
public interface AdsLoaderProvider {

    /**
     * @return A loader for ads
     */
    ExtendedAdsLoader getAdsLoader();

}
