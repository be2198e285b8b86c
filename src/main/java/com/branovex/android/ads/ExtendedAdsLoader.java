package com.branovex.android.ads;

import com.google.android.exoplayer2.source.ads.AdsLoader;

/**
 * An AdsLoader that can also report an AdInfo for its ad.
 */
public interface ExtendedAdsLoader extends AdsLoader {

    /**
     * @return Returns information about the ad.
     */
    AdInfo getAdInfo();
}
