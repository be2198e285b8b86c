/*
 * Adds to a creative the resource the overlay shows, kept as given; toString puts a resource line
 * before Creative's listing, printing "null" when no resource was passed.
 */
package com.velnodex.android.hls.analytic.advert;

import java.util.List;
import java.util.Map;

/**
 * A non-linear creative (an overlay shown over the content) of an advert.
 */
public class NonLinearCreative extends Creative
{
    private final Resource mResource;

    public NonLinearCreative(String id, String advertIdentifier, Map<String, List<String>> trackingUrls, VideoClicks videoClicks,
                             Resource resource)
    {
        super(id, advertIdentifier, trackingUrls, videoClicks);
        mResource = resource;
    }

    public Resource getResource()
    {
        return mResource;
    }

    @Override
    public String toString()
    {
        return "\n*Non-linear creative - resource:" + mResource + "\n" + super.toString();
    }
}
