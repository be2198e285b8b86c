package com.velnodex.android.hls.analytic.advert;

import java.util.Collections;
import java.util.List;

/**
 * Where a click on a creative or icon leads, and the URLs that track the click.
 */
public class VideoClicks
{
    private final String mClickThroughUrl;
    private final List<String> mClicktrackings;

    public VideoClicks(String clickThroughUrl, List<String> clicktrackings)
    {
        mClickThroughUrl = clickThroughUrl;
        mClicktrackings = clicktrackings == null ? Collections.<String>emptyList() : Collections.unmodifiableList(clicktrackings);
    }

    public String getClickThroughUrl()
    {
        return mClickThroughUrl;
    }

    public List<String> getClicktrackings()
    {
        return mClicktrackings;
    }
}
