/*
 * Sets up a start-over playback session with non-linear ads. A background task opens a server-side
 * session, moves the player URL onto the node the server returns and builds a VMAP poller for the
 * session's analytics URL. The poller is created during setup but only started on the first
 * playback start. Each VMAP payload it delivers sets the stream duration, parses every ad break's
 * VAST bytes into adverts and notifies the "vmap" listeners. Playback callbacks, payload handling
 * and shutdown are synchronized on the session, so a payload is never applied while shutdown is
 * releasing the poller.
 */
package com.velnodex.android.hls.analytic;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.xml.VastParser;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.android.xml.VmapPoller;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.net.URL;
import java.util.List;

public class SessionNonLinearStartOver extends SessionNonLinear
{
    /**
     * Null until initialisePoller succeeds and null again after shutdown; onPlaybackStart checks
     * for null before starting it.
     */
    private VmapPoller mVmapPoller;

    public static void create(final EventListener<Session> callback, final Session.SessionProperties properties)
    {

        // Setup makes blocking HTTP calls, so it runs on the shared executor. The callback fires
        // on that thread with the session even when setup failed, so the receiver has to check the
        // session's state to tell whether setup worked.
        Session.EXECUTOR.submit(new Runnable()
        {
            @Override
            public void run()
            {
                SessionNonLinearStartOver session = new SessionNonLinearStartOver(properties);
                session.initialiseSession();
                // Must come after initialiseSession, which sets the analytics URL and the state
                // that initialisePoller checks.
                session.initialisePoller();

                callback.handle(new Event<Session>(session));
            }
        });
    }

    private SessionNonLinearStartOver(Session.SessionProperties props)
    {
        super(props);
    }

    @Override
    Session.PlaybackMode getPlaybackMode()
    {
        return Session.PlaybackMode.NONLINEARSTARTOVER;
    }

    private void initialisePoller()
    {
        // No poller is built when setup never reached the analytics URL or ended in a failed
        // state.
        if (null != getAnalyticsUrl())
        {
            if (getState() == Session.State.INITIALISED)
            {
                mVmapPoller = new VmapPoller(getAnalyticsUrl());
                mVmapPoller.addListener(new EventListener<VmapPayload>()
                {
                    @Override
                    public void handle(Event<VmapPayload> event)
                    {
                        // Payloads arrive on the poller's listener and are handed to the
                        // synchronized handler, which serialises them with the playback callbacks.
                        onSessionStateChanged(event.getPayload());
                    }
                });
            }
        }
    }

    @Override
    void initialiseSession()
    {
        super.initialiseSession();

        // If the base class already failed, the session request is skipped and the state is left
        // as it is.
        if(getState() != Session.State.INITIALISED)
        {
            return;
        }

        // session initialisation
        String url = getScheme() + getHostNode() + "/csm/session";

        // The request goes to the host node set before this call; the response may name a
        // different node.
        YoHttpRequest req = new YoHttpRequest(
                url,
                getSessionProperties().getUserAgent(),
                getSessionProperties().getConnectTimeout(),
                getSessionProperties().getReadTimeout());
        YoHttpResponse response = HttpUtils.getAll(req);

        if(response.isFailed())
        {
            YoLog.e(Constant.getLogTag(), "Session request failed, url: " + url + ", status: " + response.getStatus());
            setState(Session.State.NOT_INITIALISED);
            return;
        }

        // Each missing header leaves the session NOT_INITIALISED with no analytics URL, so
        // initialisePoller later builds nothing.
        setSessionId(response.getHeader("X-VELNODEX-CSM-SESSION-ID"));
        if(TextUtils.isEmpty(getSessionId()))
        {
            YoLog.e(Constant.getLogTag(), "response did not contain SessionId header");
            setState(Session.State.NOT_INITIALISED);
            return;
        }

        // The node header replaces the host node, so the analytics and manifest URLs below point
        // at the node the server chose.
        setHostNode(response.getHeader("X-VELNODEX-CSM-NODE"));
        if(TextUtils.isEmpty(getHostNode()))
        {
            YoLog.e(Constant.getLogTag(), "response did not contain host node header");
            setState(Session.State.NOT_INITIALISED);
            return;
        }

        setAnalyticsUrl(getScheme() + getHostNode() + "/csm/vmapanalytics;jsessionid=" + getSessionId());
        YoLog.i(1, Constant.getLogTag(), "analytics Url: " + getAnalyticsUrl());


        // form masterplaylist url from velnodex playerUrl
        URL playerUrl = HttpUtils.getUrl(getPlayerUrl());

        // A player URL that cannot be parsed fails the session and leaves the original player URL
        // in place.
        if(null == playerUrl)
        {
            setState(Session.State.NOT_INITIALISED);
            return;
        }

        String query = playerUrl.getQuery();
        // Example: path "/live/master.m3u8", query "a=1" and session id "abc" give scheme + node +
        // "/live/master.m3u8;jsessionid=abc?a=1"; with no query, no "?" is added.
        String path = playerUrl.getPath();
        // manifest url on the session's host node with the jsession id added and the original query string
        String playable =  getScheme() + getHostNode() + path + ";jsessionid=" + getSessionId() + (null == query ? "" : "?" + query);

        setPlayerUrl(playable);
    }

    @Override
    public synchronized void onPlaybackPause()
    {
        super.onPlaybackPause();
    }

    @Override
    public synchronized void onPlaybackStart()
    {
        // only send start event if we're not already playing
        if(getPlaybackState() != PlaybackState.PLAYING)
        {
            super.onPlaybackStart();

            // The poller starts on the first real start and is not started again while it is
            // running; after shutdown it is null, so it is never restarted.
            if(null != mVmapPoller)
            {
                if(false == mVmapPoller.isRunning())
                {
                    mVmapPoller.start();
                }
            }
        }
    }

    private synchronized void onSessionStateChanged(VmapPayload vmap)
    {
        List<AdBreak> adBreaks = vmap.getAdBreaks();
        // The duration is taken from every payload, including payloads that carry no ad breaks.
        setDuration(vmap.getStreamDuration());

        if(adBreaks.isEmpty())
        {
            YoLog.d(64, Constant.getLogTag(), "Received:0 ad breaks, new duration: " + getDuration());
        }
        else
        {
            YoLog.d(64, Constant.getLogTag(), "Received:" + Integer.toString(adBreaks.size())
            + "ad breaks, new duration: " + getDuration());
        }

        if(false == adBreaks.isEmpty())
        {
            // With no policy handler, static and interactive resources are prefetched and iframe
            // resources are not.
            boolean prefetchStatics = (mPolicyHandler == null ? true : mPolicyHandler.shouldPrefetchNonLinearStaticResources());
            boolean doIFrameFetch = (mPolicyHandler == null ? false : mPolicyHandler.shouldPrefetchIFrameResources());
            boolean doInteractiveFetch = (mPolicyHandler == null ? true : mPolicyHandler.shouldPrefetchInteractiveUnits());

            // we have a list of adbreak items as vast xml bytes - we need to parse these
            for(AdBreak ab : adBreaks)
            {
                VastPayload vast = VastParser.parse(ab.getVastBytes(), prefetchStatics, doIFrameFetch, doInteractiveFetch, getSessionProperties());

                // A break whose VAST fails to parse is logged and left out of mAdBreaks; the other
                // breaks in the payload are still added.
                if(null == vast)
                {
                    YoLog.e(Constant.getLogTag(), "unable to parse VAST data for adbreak, start:" + ab.getStartMillis());
                }
                else
                {
                    ab.setAdverts(vast.getAdverts());
                    // setAdverts lays the adverts end to end from the break's start before the
                    // break joins the session's list. The "vmap" listeners below are notified for
                    // every payload, including an empty one.
                    mAdBreaks.add(ab);
                }
            }
        }

        // notify listeners
        for(AnalyticEventListener listener : getListeners("vmap"))
            listener.onTimelineUpdateReceived(vmap);
    }

    @Override
    public synchronized void shutdown()
    {
        // Base-class resources are released first. Nulling the poller keeps a later
        // onPlaybackStart from starting it again.
        super.shutdown();

        if(mVmapPoller != null)
        {

            mVmapPoller.shutdown();
            mVmapPoller = null;
        }

        YoLog.d(256, Constant.getLogTag(), "resources released");
    }

}
