/*
 * Writes each session analytic event as one info line under Constant.getLogTag(). Three flags, all
 * on by default, choose how much goes in: the whole advert or just its id, and whether the raw
 * VAST and VMAP documents follow on a new line. The setters return this, so they chain after the
 * constructor.
 */
package com.velnodex.android.hls.analytic;

import android.util.Log;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.util.Constant;

/**
 * An analytic event listener that writes every event to the log. Advert details and the raw
 * VAST and VMAP documents are written too unless turned off.
 */
public class LogAnalyticEventListener implements AnalyticEventListener
{
    private boolean mReportAdvertDetails = true;
    private boolean mReportRawVast = true;
    private boolean mReportRawVmap = true;

    public LogAnalyticEventListener reportAdvertDetails(boolean report)
    {
        mReportAdvertDetails = report;
        return this;
    }

    public LogAnalyticEventListener reportRawVast(boolean report)
    {
        mReportRawVast = report;
        return this;
    }

    public LogAnalyticEventListener reportRawVmap(boolean report)
    {
        mReportRawVmap = report;
        return this;
    }

    @Override
    public void onAdvertBreakStart(AdBreak adBreak)
    {
        // A null break logs only the bare label, with no colon.
        Log.i(Constant.getLogTag(), "Advert break start" + (adBreak == null ? "" : ": " + adBreak));
    }

    @Override
    public void onAdvertBreakEnd(AdBreak adBreak)
    {
        Log.i(Constant.getLogTag(), "Advert break end" + (adBreak == null ? "" : ": " + adBreak));
    }

    @Override
    public void onAdvertStart(Advert advert)
    {
        Log.i(Constant.getLogTag(), "Advert start" + describe(advert));
    }

    @Override
    public void onAdvertEnd(Advert advert)
    {
        Log.i(Constant.getLogTag(), "Advert end" + describe(advert));
    }

    @Override
    public void onVastReceived(VastPayload payload)
    {
        // The payload is dereferenced, so a null payload throws here; the raw document is appended
        // only while reportRawVast is on.
        Log.i(Constant.getLogTag(), "VAST received: " + payload.getAdverts().size() + " advert(s)"
                + (mReportRawVast ? "\n" + payload.getRaw() : ""));
    }

    @Override
    public void onTimelineUpdateReceived(VmapPayload payload)
    {
        Log.i(Constant.getLogTag(), "Timeline update received: " + payload.getAdBreaks().size() + " break(s)"
                + (mReportRawVmap ? "\n" + payload.getRaw() : ""));
    }

    @Override
    public void onTrackingUrlCalled(Advert advert, String eventType, String url)
    {
        Log.i(Constant.getLogTag(), "Tracking " + eventType + ": " + url);
    }

    private String describe(Advert advert)
    {
        if (advert == null)
        {
            return "";
        }
        // With details on, the advert's whole toString follows the colon; with them off, only its
        // id. A null advert adds nothing.
        return mReportAdvertDetails ? ": " + advert : ": " + advert.getId();
    }
}
