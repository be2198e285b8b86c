package com.velnodex.android.hls.analytic.advert;

import java.util.Collections;
import java.util.List;

/**
 * An industry icon shown with a linear creative: its click-through and the URLs tracking its
 * views.
 */
public class IndustryIcon
{
    private final VideoClicks mVideoClicks;
    private final List<String> mViewTrackings;

    public IndustryIcon(VideoClicks videoClicks, List<String> viewTrackings)
    {
        mVideoClicks = videoClicks == null ? new VideoClicks(null, null) : videoClicks;
        mViewTrackings = viewTrackings == null ? Collections.<String>emptyList() : Collections.unmodifiableList(viewTrackings);
    }

    public VideoClicks getVideoClicks()
    {
        return mVideoClicks;
    }

    public List<String> getViewTrackings()
    {
        return mViewTrackings;
    }
}
