package com.velnodex.android.hls.analytic.advert;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A creative of an advert: its tracking reports by event, those placed on the advert's
 * timeline kept apart from the others, and its click-through.
 */
public abstract class Creative
{
    private final String mId;
    private final Map<String, TrackingReport> mTrackingReports;
    private final Map<String, TrackingReport> mTimeBasedTrackingReports;
    private final VideoClicks mVideoClicks;
    private Map<Integer, String> mTrackingOffsets = Collections.emptyMap();
    private boolean mActive = true;

    /**
     * @param trackingUrls tracking URLs by event type
     */
    protected Creative(String id, String advertIdentifier, Map<String, List<String>> trackingUrls, VideoClicks videoClicks)
    {
        mId = id == null ? "" : id;
        Map<String, TrackingReport> reports = new TreeMap<String, TrackingReport>();
        Map<String, TrackingReport> timeBased = new TreeMap<String, TrackingReport>();
        for (Map.Entry<String, List<String>> entry : trackingUrls.entrySet())
        {
            TrackingReport report = new TrackingReport(entry.getKey(), advertIdentifier, entry.getValue());
            (TrackingReport.isTimeBased(entry.getKey()) ? timeBased : reports).put(entry.getKey(), report);
        }
        mTrackingReports = Collections.unmodifiableMap(reports);
        mTimeBasedTrackingReports = Collections.unmodifiableMap(timeBased);
        mVideoClicks = videoClicks == null ? new VideoClicks(null, null) : videoClicks;
    }

    public String getId()
    {
        return mId;
    }

    public boolean isActive()
    {
        return mActive;
    }

    public void setActive(boolean active)
    {
        mActive = active;
    }

    /**
     * The report of an event that is not on the timeline, or null.
     */
    public TrackingReport getTrackingReport(String event)
    {
        return mTrackingReports.get(event);
    }

    /**
     * The report of an event on the timeline, or null.
     */
    public TrackingReport getTimeBasedTrackingReport(String event)
    {
        return mTimeBasedTrackingReports.get(event);
    }

    public Map<String, TrackingReport> getTimeBasedTrackingMap()
    {
        return mTimeBasedTrackingReports;
    }

    /**
     * The tracking URLs of an event, or null when the creative tracks no such event.
     */
    public List<String> getTrackingUrl(String event)
    {
        TrackingReport report = TrackingReport.isTimeBased(event) ? getTimeBasedTrackingReport(event) : getTrackingReport(event);
        return report == null ? null : report.getTrackingUrls();
    }

    public VideoClicks getVideoClicks()
    {
        return mVideoClicks;
    }

    /**
     * The advert's tracking schedule: event type by offset in milliseconds.
     */
    public void setTrackingOffsets(Map<Integer, String> offsets)
    {
        mTrackingOffsets = offsets;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(" - creative id:").append(mId).append(mActive ? "" : " (inactive)").append("\n");
        for (TrackingReport report : mTimeBasedTrackingReports.values())
        {
            sb.append("   ").append(report.getEventType()).append(": ").append(report.getTrackingUrls()).append("\n");
        }
        for (TrackingReport report : mTrackingReports.values())
        {
            sb.append("   ").append(report.getEventType()).append(": ").append(report.getTrackingUrls()).append("\n");
        }
        if (!mTrackingOffsets.isEmpty())
        {
            sb.append("   schedule: ").append(mTrackingOffsets).append("\n");
        }
        return sb.toString();
    }
}
