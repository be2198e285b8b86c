/*
 * Adds to a creative the URL of its media file, its industry icons and an optional interactive
 * unit. A null asset becomes an empty string and a null icon list an empty one; the interactive
 * unit alone may stay null.
 */
package com.velnodex.android.hls.analytic.advert;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The linear (video) creative of an advert.
 */
public class LinearCreative extends Creative
{
    private final String mAssetUri;
    private final List<IndustryIcon> mIndustryIcons;
    private final Resource mInteractiveUnit;

    /**
     * @param assetUri        URL of the creative's media file
     * @param interactiveUnit the creative's interactive unit, or null when it has none
     */
    public LinearCreative(String id, String advertIdentifier, Map<String, List<String>> trackingUrls, VideoClicks videoClicks,
                          String assetUri, List<IndustryIcon> industryIcons, Resource interactiveUnit)
    {
        super(id, advertIdentifier, trackingUrls, videoClicks);
        mAssetUri = assetUri == null ? "" : assetUri;
        // An unmodifiable view over the caller's list, not a copy.
        mIndustryIcons = industryIcons == null ? Collections.<IndustryIcon>emptyList() : Collections.unmodifiableList(industryIcons);
        mInteractiveUnit = interactiveUnit;
    }

    public String getAssetUri()
    {
        return mAssetUri;
    }

    public List<IndustryIcon> getIndustryIcons()
    {
        return mIndustryIcons;
    }

    public Resource getInteractiveUnit()
    {
        return mInteractiveUnit;
    }

    @Override
    public String toString()
    {
        // The linear line comes first, then Creative's listing of reports and schedule; the
        // interactive unit is printed only when present.
        return "\n*Linear creative - asset:" + mAssetUri + " icons:" + mIndustryIcons.size()
                + (mInteractiveUnit == null ? "" : " interactive unit:" + mInteractiveUnit) + "\n" + super.toString();
    }
}
