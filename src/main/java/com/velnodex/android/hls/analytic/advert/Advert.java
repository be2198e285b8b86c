/*
 * Models one parsed VAST advert: its linear creative, its non-linear creatives, its impressions
 * and its descriptive fields. It also drives the advert's tracking and resource prefetch. The
 * static create splits a combined key into two ids and returns null unless the key has exactly two
 * parts. After construction, postParse builds a schedule of tracking events keyed by millisecond
 * offset into the advert, hands it to the creatives, and prefetches resources on a single-thread
 * executor. The error URL is fired when a code is passed in or a fetch fails. PausedAt and
 * ResumedAt shift the advert's start by the time spent paused.
 */
package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Advert
{
    public enum PositionInBreak
    {
        END,
        MID,
        SOLE,
        START
    }

    private final AdSystem mAdSystem;
    private final LinearCreative mLinearCreative;
    private final TrackingReport mImpressions;
    private final String mVelnodexId;
    private final String mNonVelnodexId;
    private final Pricing mPricing;
    private final List<NonLinearCreative> mNonLinearCreatives;
    private final int mSequence;
    private final String mDescription;
    private final String mAdTitle;
    private final String mAdvertiser;
    private final String mSurveyUrl;
    private final String mErrorUrl;
    private final int mDuration;
    private final String mId;
    private final boolean mFiller;
    /**
     * Maps the linear creative and every non-linear creative by creative id. A later creative with
     * an id already in the map replaces the earlier one, so lookups by id see only the last.
     */
    private final Map<String, Creative>mCreativeMap;
    private final String mUserAgent;
    /**
     * Created eagerly and shut down at the end of each postParse; postParse makes a new one when
     * it finds this one shut down.
     */
    private ScheduledExecutorService mPrefetchExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * A TreeMap keeps offsets sorted, so the schedule iterates in playback order.
     */
    private Map<Integer, String> mSchedule = new TreeMap<>();
    private boolean mActive;
    private long mStartMillis;
    private long mPausedMillis = -1; // paused at, -1 is not paused

    private String mExtensionBlock;
    /**
     * Passed to fireErrorUrl when any resource prefetch fails.
     */
    private final static String VASTERROR_FETCHRESOURCE = "502";

    public static Advert create(String key,
                                String duration,
                                int sequence,
                                Pricing pricing,
                                String description,
                                String adTitle,
                                String advertiser,
                                String survey,
                                String error,
                                AdSystem adSystem,
                                LinearCreative lc,
                                List<NonLinearCreative> nlc,
                                TrackingReport ir,
                                boolean filler,
                                String userAgent)
    {
        // "abc_YO_123" gives the non-Velnodex id "abc" and the Velnodex id "123". "_YO_123" also
        // passes, with an empty first part. A key with no separator, with two separators, or
        // ending in the separator yields a different part count and returns null.
        String[] split = key.split("_YO_");
        if(split.length != 2)
        {
            YoLog.w(Constant.getLogTag(), "Unable to parse id");
            return null;
        }
        String id;

        // format is {non-velnodex id here}_YO_{velnodex id here}
        if(null != split[0] && null != split[1])
        {
            id = key;
        }
        else
        {
            id = "";
        }

        // The duration string is converted to milliseconds here; the first key part becomes the
        // non-Velnodex id and the second the Velnodex id.
        Advert ad = new Advert(
                id,
                split[1],
                split[0],
                ConversionUtils.timeStringtoMillis(duration),
                lc,
                nlc,
                ir,
                sequence,
                pricing,
                description,
                adTitle,
                advertiser,
                survey,
                error,
                adSystem,
                filler,
                userAgent);

        return ad;
    }

    // constructor
    private Advert(String id,
                   String velnodexId,
                   String nonVelnodexId,
                   int duration,
                   LinearCreative linearCreative,
                   List<NonLinearCreative> nonLinearCreatives,
                   TrackingReport impressions,
                   int sequence,
                   Pricing pricing,
                   String description,
                   String adTitle,
                   String advertiser,
                   String surveyUrl,
                   String errorUrl,
                   AdSystem adSystem,
                   boolean fillerAd,
                   String userAgent)
    {
        mLinearCreative = linearCreative;
        // A null list becomes an empty list, so loops over the non-linear creatives need no null
        // check.
        mNonLinearCreatives = nonLinearCreatives == null ? Collections.<NonLinearCreative>emptyList() : Collections.unmodifiableList(nonLinearCreatives);
        mDuration = duration;
        // Blank text fields are stored as "" so toString and fireErrorUrl can test isEmpty without
        // null checks; the Velnodex id is stored as given.
        mId = TextUtils.isEmpty(id) ? "" : id;
        mImpressions = impressions;
        mNonVelnodexId = TextUtils.isEmpty(nonVelnodexId) ? "" : nonVelnodexId;
        mVelnodexId = velnodexId;
        mSequence = sequence;
        mPricing = pricing;
        mDescription = TextUtils.isEmpty(description) ? "" : description;
        mAdTitle = TextUtils.isEmpty(adTitle) ? "" : adTitle;
        mAdvertiser = TextUtils.isEmpty(advertiser) ? "" : advertiser;
        mSurveyUrl = TextUtils.isEmpty(surveyUrl) ? "" : surveyUrl;
        mErrorUrl = TextUtils.isEmpty(errorUrl) ? "" : errorUrl;
        mAdSystem = adSystem;
        mFiller = fillerAd;
        mUserAgent = userAgent;

        // all creatives of this advert, keyed by creative id
        Map<String,Creative> map = new HashMap<String,Creative>();

        // linear creative first, then non linear
        map.put(linearCreative.getId(), linearCreative);

        // non linear
        for(NonLinearCreative c : mNonLinearCreatives)
        {
            // The linear creative is required, because its getId is called unconditionally above.
            map.put(c.getId(), c);
        }

        mCreativeMap = Collections.unmodifiableMap(map);
        // Every advert starts active.
        mActive = true;
    }

    private void addTrackingScheduleEntry(String trackingEvent, double percent)
    {
        // Events with no tracking URL on any creative, active or not, are left out of the
        // schedule.
        if(creativeHasTrackingType(trackingEvent))
        {
            // Example: duration 30000 and percent 0.25 give offset 7500; fractional milliseconds
            // are dropped by the int cast.
            double millis = percent * mDuration;

            int offset = (int)millis;

            // find free millis
            while(mSchedule.containsKey(offset))
            {
                // try next millis, eliminate clashes
                ++offset;
            }

            // A clashing offset moves forward one millisecond at a time. So creativeView and
            // start, both at 0, land on 0 and 1 when both are tracked, and each event keeps its
            // own key.
            mSchedule.put(offset, trackingEvent);
        }
    }

    private boolean creativeHasTrackingType(String trackingEvent)
    {
        for (Creative c : mCreativeMap.values())
        {
            // does this have an entry for this type
            // any url associated with this event?
            if(null != c.getTrackingUrl(trackingEvent))
            {
                // yes
                return true;
            }
        }

        return false;
    }

    private void fireErrorUrl(String code)
    {
        // only when an error url is set
        if (!mErrorUrl.isEmpty())
        {
            // The "[ERRORCODE]" macro in the error URL is replaced with the code. The request runs
            // synchronously on the calling thread, which in postParse is the prefetch thread.
            YoLog.d(16, Constant.getLogTag(), "Url: "+mErrorUrl.replace("[ERRORCODE]", code));
            HttpUtils.getAll(new YoHttpRequest(mErrorUrl.replace("[ERRORCODE]", code),
                    mUserAgent, null, null));
        }
    }

    public List<String> getAllTrackingUrls(String event)
    {
        // return a list of tracking urls for all the creatives
        List<String> sublist = new ArrayList<String>();

        for (Creative c: mCreativeMap.values())
        {
            // Only active creatives contribute, and creatives with no URLs for the event are
            // skipped. The result may be empty but is never null.
            if (c.isActive())
            {
                List<String> urllist = c.getTrackingUrl(event);

                if (null != urllist)
                {
                    sublist.addAll(urllist);
                }
            }
        }

        return Collections.<String>unmodifiableList(sublist);
    }

    public AdSystem getAdSystem()
    {
        return mAdSystem;
    }

    public String getAdTitle()
    {
        return mAdTitle;
    }

    public String getAdvertiser()
    {
        return mAdvertiser;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public String getErrorUrl()
    {
        return mErrorUrl;
    }

    public String getExtensionBlock()
    {
        return mExtensionBlock;
    }

    public String getId()
    {
        return mId;
    }

    public Pricing getPricing()
    {
        return mPricing;
    }

    public int getSequence()
    {
        return mSequence;
    }

    public String getSurveyUrl()
    {
        return mSurveyUrl;
    }

    public TrackingReport getImpressions()
    {
        return mImpressions;
    }

    public LinearCreative getLinearCreative()
    {
        return mLinearCreative;
    }

    public Creative getNonLinearCreative(String id)
    {
        for (Creative c : mNonLinearCreatives)
        {
            // Searches the non-linear creatives only; the linear creative is never returned here.
            if(c.getId().equals(id))
                return c;
        }

        return null;
    }

    public List<NonLinearCreative> getNonLinearCreatives()
    {
        return mNonLinearCreatives;
    }

    public String getIdentifier()
    {
        // Returns the non-Velnodex part of the key.
        return mNonVelnodexId;
    }

    public long getStartMillis()
    {
        return mStartMillis;
    }

    public TrackingReport getLinearTrackingReport(String event)
    {
        return mLinearCreative.getTrackingReport(event);
    }

    public List<TrackingReport> getNonLinearTrackingReports(String event, String creativeId)
    {
        // With a blank creative id, reports come from every active non-linear creative. With a
        // given id, that creative's report is returned whatever its active state. The result is
        // empty when nothing matches.
        List<TrackingReport> rv = new ArrayList<>();

        // creativeId blank? this means all active creatives
        if (TextUtils.isEmpty(creativeId))
        {
            for (Creative c : mNonLinearCreatives)
            {
                // add if active. add if the report exists for the event key
                if (c.isActive())
                {
                    TrackingReport tr = c.getTrackingReport(event);

                    if (null != tr)
                    {
                        rv.add(tr);
                    }
                }
            }
        }
        else
        {
            // find report associated with this creative
            Creative c = getNonLinearCreative(creativeId);

            if(null != c)
            {
                TrackingReport tr = c.getTrackingReport(event);
                if(null != tr)
                {
                    rv.add(tr);
                }
            }
        }

        return Collections.unmodifiableList(rv);
    }

    public List<TrackingReport> getTrackingReports(String event)
    {
        // return a list of tracking reports for all the linear and non linear creatives.

        List<TrackingReport> rv = new ArrayList<>();

        for (Creative c: mCreativeMap.values())
        {
            // add if active. add if the report exists for the event key
            if (c.isActive())
            {
                // Time-based event names, such as progress offsets, are looked up in a separate
                // table on the creative.
                TrackingReport tr = TrackingReport.isTimeBased(event)?
                        c.getTimeBasedTrackingReport(event) :
                        c.getTrackingReport(event);

                if (null != tr)
                {
                    rv.add(tr);
                }
            }
        }

        return Collections.unmodifiableList(rv);
    }

    // Get the sorted adverts tracking events schedule
    public Map<Integer, String> getTrackingSchedule()
    {
        // Read-only view of the live schedule, so later postParse entries show through it.
        return Collections.unmodifiableMap(mSchedule);
    }

    public List<String> getTrackingUrl(String creativeId, String event)
    {
        // An unknown creative id returns null, unlike the report methods, which return empty
        // lists.
        Creative creative = mCreativeMap.get(creativeId);

        if(null == creative)
        {
            return null;
        }

        return creative.getTrackingUrl(event);
    }

    public String getVelnodexId()
    {
        return mVelnodexId;
    }

    public boolean hasLinearInteractiveUnit()
    {
        return (mLinearCreative.getInteractiveUnit() != null);
    }

    public boolean isActive()
    {
        return mActive;
    }

    public boolean isFiller()
    {
        return mFiller;
    }

    public synchronized void PausedAt(long position)
    {
        // Records the pause position; a second call before ResumedAt overwrites it.
        mPausedMillis = position;
    }

    public void postParse(final String code)
    {
        // edge case
        if (null == mPrefetchExecutor)
        {
            return;
        }

        // create tracking schedules for any linear tracking records
        // special case where start/creativeView events are offset 0
        addTrackingScheduleEntry("creativeView", 0.0); // creativeView
        addTrackingScheduleEntry("start", 0.0); // start

        // ... firstQuartile 25%
        addTrackingScheduleEntry("firstQuartile", 0.25);
        // ... midpoint 50%
        addTrackingScheduleEntry("midpoint", 0.5);
        // ... thirdQuartile 75%
        addTrackingScheduleEntry("thirdQuartile", 0.75);
        // ... complete 100%
        addTrackingScheduleEntry("complete", 1.0);

        // any progress tracking time based events
        for (Creative c : mCreativeMap.values())
        {
            // Progress events are read from each creative's time-based map, so they are scheduled
            // only if some creative defines them.
            Map<String, TrackingReport> map = c.getTimeBasedTrackingMap();
            for (Map.Entry<String, TrackingReport> entry : map.entrySet())
            {
                // a "progress" event
                if (entry.getKey().contains("progress"))
                {
                    // split on the dash char
                    String[] tokens = entry.getKey().split("-");
                    if (2 == tokens.length)
                    {
                        // second token is the offset
                        addTrackingScheduleEntry(entry.getKey(), ConversionUtils.toDouble(tokens[1]));
                    }
                }
            }
        }

        // now we have a tracking schedule
        mLinearCreative.setTrackingOffsets(getTrackingSchedule());

        // A previous postParse leaves the executor shut down, and a shut-down executor rejects new
        // tasks, so a new executor is created first. The linear creative has already received the
        // schedule; the non-linear creatives receive it inside the task.
        if (mPrefetchExecutor.isShutdown())
        {
            mPrefetchExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        mPrefetchExecutor.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                boolean error = false;
                // pre-fetch all resources - start at linear
                if (hasLinearInteractiveUnit())
                {
                    // Any failed fetch, interactive or non-linear, sets the same flag, so at most
                    // one fetch-failure error call is made however many fetches fail.
                    error = !mLinearCreative.getInteractiveUnit().fetchResource();
                }

                // retrieve all non linear resource urls requires pre-loading.
                for (NonLinearCreative nlc : mNonLinearCreatives)
                {
                    // fetch resource for each creative
                    if (!nlc.getResource().fetchResource())
                    {
                        error = true;
                    }
                    // set the tracking offsets for the creative
                    nlc.setTrackingOffsets(Advert.this.getTrackingSchedule());
                }

                // A non-empty code passed in fires its own error call after prefetching,
                // independent of fetch failures, so both calls can happen.
                if (!code.isEmpty())
                {
                    // error.
                    fireErrorUrl(code);
                }

                if (error)
                {
                    fireErrorUrl(VASTERROR_FETCHRESOURCE);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
        // the scheduled prefetch still runs; the thread ends once it completes
        mPrefetchExecutor.shutdown();
    }

    public synchronized void ResumedAt(long position)
    {
        // if not paused - then adjust the time remaining
        if(mPausedMillis != -1)
        {
            // do not allow negative adjustments
            long pausedTime = Math.max(position - mPausedMillis, 0);

            // Example: start 10000, paused at 12000 and resumed at 15000 gives start 13000. A
            // resume position before the pause position adds nothing, and a resume without a pause
            // changes nothing.
            mStartMillis = mStartMillis + pausedTime;
            mPausedMillis = -1;
        }
    }

    // update state of creative.
    public void setCreativeActive(String creativeId, boolean active)
    {
        // get creative
        Creative c = mCreativeMap.get(creativeId);
        if(null != c)
        {
            // Unknown creative ids are ignored.
            c.setActive(active);
        }
    }

    // update state of advert
    public void setActive(boolean active)
    {
        mActive = active;
    }

    public void setExtensionBlock(String block)
    {
        mExtensionBlock = block;
    }

    public void setStartMillis(long start)
    {
        mStartMillis = start;
    }

    @Override
    public String toString()
    {
        // Filler adverts print only their duration; the other fields are skipped.
        if (isFiller())
        {
            return "\n-----\nAdvert\n-----\n" +
                    " - Filler duration:" + getDuration() + "\n";
        }

        StringBuilder sb = new StringBuilder("\n*Impression(s) - \n");

        if (null != mImpressions)
        {
            List<String> urls = mImpressions.getTrackingUrls();

            for (String url : urls)
            {
                sb.append(url);
                sb.append("\n");
            }
        }
        else
        {
            sb.append("NONE");
        }

        StringBuilder sbCreative = new StringBuilder("");
        for(Creative creative : mNonLinearCreatives)
        {
            sbCreative.append(creative.toString());
        }

        StringBuilder sbPricing = new StringBuilder(" ");
        if(null != mPricing)
        {
            sbPricing.append("Pricing:");
            sbPricing.append(mPricing.getValue());
            sbPricing.append("(");
            sbPricing.append(mPricing.getCurrency());
            sbPricing.append(",");
            sbPricing.append(mPricing.getPricingModel());
            sbPricing.append(")");
        }

        StringBuilder sbAdSystem = new StringBuilder(" ");
        if(null != mAdSystem)
        {
            sbAdSystem.append("AdSystem:");
            sbAdSystem.append(mAdSystem.getAdSystemType());
            sbAdSystem.append("(");
            sbAdSystem.append(mAdSystem.getVersion());
            sbAdSystem.append(")");
        }

        String logmessage = "\n-----\nAdvert\n-----\n";

        logmessage += " - id:"
                + mId
                + "(" + mNonVelnodexId + ")"
                + " duration:"
                + getDuration()
                + " sequence:"
                + mSequence
                + (TextUtils.isEmpty(mAdTitle) ? " " : (" AdTitle:" + mAdTitle))
                + (TextUtils.isEmpty(mDescription) ? " " : " Description:" + mDescription)
                + sbAdSystem.toString()
                + (TextUtils.isEmpty(mAdvertiser) ? " " : " Advertiser:" + mAdvertiser)
                + (TextUtils.isEmpty(mSurveyUrl) ? " " : " Survey:" + mSurveyUrl)
                + sbPricing
                + (TextUtils.isEmpty(mExtensionBlock) ? " " : "\nExtensionData:" +  mExtensionBlock)
                + sb.toString()
                + mLinearCreative.toString()
                + sbCreative.toString();

        return logmessage;
    }
}
