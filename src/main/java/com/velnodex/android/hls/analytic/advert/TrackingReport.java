package com.velnodex.android.hls.analytic.advert;

import java.util.Collections;
import java.util.List;

/**
 * The tracking URLs of one event of an advert. A report is active until it is fired for good
 * (time-based reports fire once) or suppressed.
 */
public class TrackingReport
{
    private final String mEventType;
    private final String mAdvertIdentifier;
    private final List<String> mTrackingUrls;
    private boolean mActive = true;

    public TrackingReport(String eventType, String advertIdentifier, List<String> trackingUrls)
    {
        mEventType = eventType;
        mAdvertIdentifier = advertIdentifier;
        mTrackingUrls = trackingUrls == null ? Collections.<String>emptyList() : Collections.unmodifiableList(trackingUrls);
    }

    /**
     * Whether the event is one of those placed on the advert's timeline: creativeView, start,
     * the quartiles, complete, and the "progress-{fraction}" events.
     */
    public static boolean isTimeBased(String eventType)
    {
        if (eventType == null)
        {
            return false;
        }
        return eventType.equals("creativeView")
                || eventType.equals("start")
                || eventType.equals("firstQuartile")
                || eventType.equals("midpoint")
                || eventType.equals("thirdQuartile")
                || eventType.equals("complete")
                || eventType.startsWith("progress");
    }

    public String getEventType()
    {
        return mEventType;
    }

    public String getAdvertIdentifier()
    {
        return mAdvertIdentifier;
    }

    public List<String> getTrackingUrls()
    {
        return mTrackingUrls;
    }

    public synchronized boolean isActive()
    {
        return mActive;
    }

    public synchronized void setActive(boolean active)
    {
        mActive = active;
    }
}
