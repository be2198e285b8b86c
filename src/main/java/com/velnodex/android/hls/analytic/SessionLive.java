package com.velnodex.android.hls.analytic;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.DashManifestParser;
import com.velnodex.android.xml.HlsManifestParser;
import com.velnodex.android.xml.PlaylistPayload;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VastPoller;
import com.velnodex.hls.TimedMetadata;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SessionLive extends Session
{
	private Future<?>                 mAdvertEndWatchdog;
	private int                       mFillerCountdown;
	private TimedMetadata             mLastTimedMetadata;
	private TimedMetadata             mPendingTimedMetadata;
	private EventSource<TimedMetadata> mTimedMetadataEventSource;
	private EventListener<TimedMetadata> mTimedMetadataEventListener;
	private VastPoller                mVastPoller;

	public static void create(final EventListener<Session> callback, final SessionProperties properties)
	{
		// Initialisation, including any network request, runs on the shared executor; the callback
		// runs on that thread and is called whatever state the session ended in.
		Session.EXECUTOR.submit(new Runnable()
		{
			public final void run()
			{
				SessionLive session = new SessionLive(properties);

				session.initialiseFromSession();
				session.initialisePoller();

				callback.handle(new Event<Session>(session));
			}
		});
	}

	public static void createFromProxy(final EventListener<Session> callback, final SessionProperties properties, final PlaylistPayload payload)
	{
		Session.EXECUTOR.submit(new Runnable()
		{
			public final void run()
			{
				SessionLive session = new SessionLive(properties);

				session.initialiseFromProxy(payload);
				session.initialisePoller();

				callback.handle(new Event<Session>(session));
			}
		});
	}

	private SessionLive(SessionProperties properties)
	{
		super(properties);
	}

	private synchronized void cancelScheduleWatchdog()
	{
		// Cancel advert end "watchdog"
		if (mAdvertEndWatchdog != null)
		{
			// Passing false never interrupts a watchdog already running; that run then waits for
			// this object's lock, since it calls synchronized methods of the session.
			mAdvertEndWatchdog.cancel(false);
			mAdvertEndWatchdog = null;
			YoLog.d(1024, Constant.getLogTag(), "Cancelled watchdog timer");
		}
	}

	//
	// Return -1 if the advert doesn't exist in the first break, or return the ad index if it does exist
	//
	private synchronized int getFirstAdvertIndex(final String velnodexId)
	{
		// Only the head break is searched; the first advert with a matching id wins.
		if (mAdBreaks.size() == 0)
		{
			return -1;
		}

		AdBreak adBreak = mAdBreaks.get(0);

		int index = 0;
		for (Advert advert : adBreak.getAdverts())
		{
			if (advert.getVelnodexId().equals(velnodexId))
			{
				return index;
			}
			index++;
		}

		return -1;
	}

	@Override
	Session.PlaybackMode getPlaybackMode()
	{
		return Session.PlaybackMode.LIVE;
	}
	
	private int getMetadataTimeout(TimedMetadata metadata)
	{
		// Half the target duration, rounded, in milliseconds: a target duration of 6000 gives 3000
		// ms. An END packet instead waits a fixed 2600 ms.
		if (metadata == null)
		{
			// If no metadata, schedule early
			return (int) Math.round(getSessionProperties().getTargetDuration().intValue() / 2.0);
		}
		else if (metadata.getTypeWithinSegment() == TimedMetadata.TypeWithinSegment.END)
		{
			return 2600;
		}
		else
		{
			return (int) Math.round(getSessionProperties().getTargetDuration().intValue() / 2.0);
		}
	}
	
	private boolean hasFillerExpired()
	{
		// Decrements on each call, so call it only once per END packet. A filler of 20000 with a
		// target duration of 6000 reaches -4000 and expires on the fourth call.
		mFillerCountdown -= getSessionProperties().getTargetDuration();
		YoLog.d(512, Constant.getLogTag(), "- (" + getSessionProperties().getTargetDuration() + ") countdown: " + mFillerCountdown);
	
		return (mFillerCountdown <= 0);
	}

	private void initialiseFromProxy(final PlaylistPayload payload)
	{
        // Query analytic service
    	setScheme(payload.getScheme());
    	setHostNode(payload.getHostNode());
    	setSessionId(payload.getSessionIdentifier());
    	setPort(payload.getPort());
    	setQueryString(payload.getQueryString());
    	setPlayerUrl(payload.getLocation());

    	String analyticUrl = payload.getAnalyticUrl();

    	// The connection fields above are kept even when no analytics URL is present.
    	if (TextUtils.isEmpty(analyticUrl))
		{
			YoLog.e(Constant.getLogTag(), "Analytics URL not found in manifest payload");

			setState(Session.State.NO_ANALYTICS);

			return;
		}

		setAnalyticsUrl(analyticUrl);

		setState(Session.State.INITIALISED);
	}

	private void initialiseFromSession()
	{
		String url = getSessionProperties().getPrimaryUrl();

		// A non-CSM primary returns without setting a state, so initialisePoller creates no
		// poller; the secondary URL is tried only when the primary request fails.
		if (!isCsmUrl(url))
		{
			YoLog.d(1, Constant.getLogTag(), "Primary Url is not a CSM URL: " + url);

			return;
		}

		YoHttpResponse response = HttpUtils.getAll(new YoHttpRequest(url, getSessionProperties().getUserAgent(), getSessionProperties().getConnectTimeout(), getSessionProperties().getReadTimeout()));

		if (response.isFailed())
		{
			YoLog.e(Constant.getLogTag(), "Primary Url request failed: " + url + ", status: " + response.getStatus());

			url = getSessionProperties().getSecondaryUrl();

			if (TextUtils.isEmpty(url))
			{
				setState(Session.State.NO_ANALYTICS);

				return;
			}

			if (!isCsmUrl(url))
			{
				YoLog.d(1, Constant.getLogTag(), "Secondary Url is not a CSM URL: " + url);

				return;
			}

			response = HttpUtils.getAll(new YoHttpRequest(url, getSessionProperties().getUserAgent(), getSessionProperties().getConnectTimeout(), getSessionProperties().getReadTimeout()));

			if (response.isFailed())
			{
				YoLog.e(Constant.getLogTag(), "Secondary Url request failed: " + url + ", status: " + response.getStatus());

				setState(Session.State.NO_ANALYTICS);

				return;
			}

			// Marked as failover only once the secondary request has succeeded.
			setIsFailover(true);
		}

		PlaylistPayload payload = null;

		// Decoded with the platform default charset; anything not recognised as HLS is parsed as
		// DASH.
		String text = new String(response.getContent());

		if (isHlsManifest(text))
		{
			YoLog.d(2, Constant.getLogTag(), "Processing HLS master playlist: " + url);

			payload = HlsManifestParser.parse(url, text, null);
		}
		else
		{
			YoLog.d(2, Constant.getLogTag(), "Processing DASH manifest: " + url);

			payload = DashManifestParser.parse(text.getBytes());
		}

		if (payload != null)
		{
			setAnalyticsUrl(payload.getAnalyticUrl());

			setScheme(payload.getScheme());
			setHostNode(payload.getHostNode());
			setSessionId(payload.getSessionIdentifier());
			setPort(payload.getPort());
			setQueryString(payload.getQueryString());
			setPlayerUrl(payload.getLocation());

			setState(Session.State.INITIALISED);

			YoLog.d(1, Constant.getLogTag(), "Successful, url: " + getPlayerUrl());
		}
		else
		{
			setState(Session.State.NO_ANALYTICS);

			YoLog.d(1, Constant.getLogTag(), "Playlist/manifest processing unsuccessful");
		}
	}

	private void initialisePoller()
	{
		// A poller exists only for an initialised session with an analytics URL. Without a policy
		// handler, static and interactive resources are prefetched and iFrame resources are not.
		if ((getAnalyticsUrl() != null) && (getState() == Session.State.INITIALISED))
		{
			boolean prefetchStaticResources = (mPolicyHandler == null) ? true : mPolicyHandler.shouldPrefetchNonLinearStaticResources();
			boolean prefetchIFrameResources = (mPolicyHandler == null) ? false : mPolicyHandler.shouldPrefetchIFrameResources();
			boolean prefetchInteractiveUnits = (mPolicyHandler == null) ? true : mPolicyHandler.shouldPrefetchInteractiveUnits();

			mVastPoller = new VastPoller(getAnalyticsUrl(), prefetchStaticResources, prefetchIFrameResources, prefetchInteractiveUnits, getSessionProperties());
			mVastPoller.addListener(new EventListener<VastPayload>()
			{
				@Override
				public void handle(Event<VastPayload> event)
				{
					onSessionStateChanged(event.getPayload());
				}
			});
		}
	}

	private boolean isMetadataInSequence(TimedMetadata lastMetadata, TimedMetadata metadata)
	{
		// If we are pending metadata then we cannot be in sequence
		if (mPendingTimedMetadata != null)
		{
			YoLog.d(32, Constant.getLogTag(), "Pending metatdata");
			return false;
		}

		return metadata.isInSequence(lastMetadata);
	}

	private synchronized void onAdvertBreakStart()
	{
		if (isInAdBreak())
		{
			return;
		}

		setInAdBreak(true);

		// Either select a previously received break, or set a NULL break and wait for a VAST payload
		setCurrentAdBreak(mAdBreaks.size() > 0 ? mAdBreaks.get(0) : null);

		YoLog.d(256, Constant.getLogTag(), "*** AdBreak count: " + mAdBreaks.size());

		for (AnalyticEventListener listener : getListeners("breakstart"))
		{
			listener.onAdvertBreakStart(getCurrentAdBreak());
		}
	}

	private synchronized void onAdvertBreakEnd()
	{
		if (!isInAdBreak())
		{
			return;
		}

		setInAdBreak(false);

		// Listeners receive the current break before the head break is removed and the current
		// break is cleared.
		for (AnalyticEventListener listener : getListeners("breakend"))
		{
			listener.onAdvertBreakEnd(getCurrentAdBreak());
		}

		// Remove the heads of lists
		if (mAdBreaks.size() > 0)
		{
			mAdBreaks.remove(0);
			YoLog.d(256, Constant.getLogTag(), "*** Removed AdBreak, remaining: " + mAdBreaks.size());
		}

		// Clearing both lets the next break's metadata start a new sequence.
		mLastTimedMetadata = null;
		mPendingTimedMetadata = null;

		setCurrentAdvert(null);
		setCurrentAdBreak(null);
	}

	private synchronized void onAdvertStart(Advert advert, long timestamp)
	{
		// End any previous currentAdvert
		onAdvertEnd(true);

		// Ensure we're in an ad break
		onAdvertBreakStart();

		// Assign current AdBreak (if we've already received it in a VastPayload)
		setCurrentAdBreak(mAdBreaks.size() > 0 ? mAdBreaks.get(0) : null);

		if (getCurrentAdBreak() == null)
		{
			YoLog.e(Constant.getLogTag(), "*** AdBreak is NULL ***");

			return;
		}

		// Make it the current advert
		setCurrentAdvert(advert);

		// This is the local device time that this advert started
		advert.setStartMillis(timestamp);

		if (advert.isFiller())
		{
			// Count down the filler duration
			mFillerCountdown = advert.getDuration();

			YoLog.d(512, Constant.getLogTag(), "Filler duration countdown: " + mFillerCountdown);
		}

		YoLog.d(256, Constant.getLogTag(), "*** Advert count: " + getCurrentAdBreak().getAdverts().size());

		for (AnalyticEventListener listener : getListeners("advertstart"))
		{
			listener.onAdvertStart(advert);
		}

		fireImpressionReport();

		fireAllDueTrackingReports(0L);
	}

	private synchronized void onAdvertEnd(boolean force)
	{
		// Stop currentAdvert watchdog (if running)
		cancelScheduleWatchdog();

		// No need to continue if not within an advert
		if (getCurrentAdvert() == null)
		{
			return;
		}

		mFillerCountdown = 0;

		if (force)
		{
			// Ensure all tracking reports have been sent, accurately gauging the progress through the advert
			fireAllDueTrackingReports(getCurrentAdvert().getDuration());
		}

		for (AnalyticEventListener listener : getListeners("advertend"))
		{
			listener.onAdvertEnd(getCurrentAdvert());
		}

		// Remove the advert and any empty AdBreak containers
		getCurrentAdBreak().removeAdvert(getCurrentAdvert());

		YoLog.d(256, Constant.getLogTag(), "*** Removed advert, remaining: " + getCurrentAdBreak().getAdverts().size());

		setCurrentAdvert(null);

		// An empty break ends at once; otherwise the break-end watchdog ends it after 2600 ms
		// unless the next advert's metadata arrives first.
		if (getCurrentAdBreak().getAdverts().isEmpty())
		{
			onAdvertBreakEnd();
		}
		else
		{
			scheduleAdvertBreakEnd();
		}
	}

	@Override
	public synchronized void onPlaybackBufferingEnd()
	{
		super.onPlaybackBufferingEnd();

		if (getPlaybackState() == PlaybackState.PLAYING)
		{
			if (getCurrentAdvert() != null)
			{
				getCurrentAdvert().ResumedAt(System.currentTimeMillis());

				scheduleAdvertEnd(null);
			}
			else
			{
				scheduleAdvertBreakEnd();
			}
		}
	}

	@Override
	public synchronized void onPlaybackBufferingStart()
	{
		super.onPlaybackBufferingStart();

		// When already paused, onPlaybackPause has cancelled the watchdog and recorded the pause
		// time, so both are skipped here.
		if (getPlaybackState() != PlaybackState.PAUSED)
		{
			// Pause during buffering shouldn't end advert and should NOT cause tracking reports to flush,
			// we just pause it in case we don't ever resume which would mean advert end will never happen
			cancelScheduleWatchdog();

			if (getCurrentAdvert() != null)
			{
				getCurrentAdvert().PausedAt(System.currentTimeMillis());
			}
		}
	}

	@Override
	public synchronized void onPlaybackPause()
	{
		// If we're not already paused
		if (getPlaybackState() != PlaybackState.PAUSED)
		{
			super.onPlaybackPause();

			cancelScheduleWatchdog();

			// While buffering, onPlaybackBufferingStart has already recorded the pause time.
			if (getCurrentAdvert() != null && !isPlaybackBuffering())
			{
				getCurrentAdvert().PausedAt(System.currentTimeMillis());
			}
		}
	}

	@Override
	public synchronized void onPlaybackStart()
	{
		PlaybackState state = getPlaybackState();

		// Resuming while buffering is left to onPlaybackBufferingEnd.
		if ((state == PlaybackState.PAUSED) && !isPlaybackBuffering())
		{
			if (getCurrentAdvert() != null)
			{
				getCurrentAdvert().ResumedAt(System.currentTimeMillis());

				scheduleAdvertEnd(null);
			}
			else
			{
				scheduleAdvertBreakEnd();
			}
		}

		// The VAST poller starts on the first move to playing, not when the session is created.
		if (state != PlaybackState.PLAYING)
		{
			super.onPlaybackStart();

			if ((mVastPoller != null) && !mVastPoller.isRunning())
			{
				mVastPoller.start();
			}
		}
	}

	private synchronized void onSessionStateChanged(VastPayload payload)
	{
		List<Advert> adverts = payload.getAdverts();

		YoLog.d(4, Constant.getLogTag(), "Received: " + adverts.size() + " adverts");

		// Stream returning no adverts, do not process
		if (adverts.isEmpty())
		{
			return;
		}

		// Count the duration of adverts
		int duration = 0;
		for (Advert advert : adverts)
		{
			duration += advert.getDuration();
		}

		// Create a new break
		AdBreak adBreak = new AdBreak(adverts.get(0).getStartMillis(), duration);

		// Add the adverts to the break
		adBreak.setAdverts(adverts);

		// Append breaks in chronological order oldest (0th) -> newest (last)
		mAdBreaks.add(adBreak);

		YoLog.d(256, Constant.getLogTag(), "Parsed VAST, added new AdBreak (number of breaks:" + mAdBreaks.size() + ")");

		// If we're waiting for a VAST payload to trigger pending metadata, process it now.
		if (mPendingTimedMetadata != null)
		{
			YoLog.d(32, Constant.getLogTag(), "Process pending metadata: " + mPendingTimedMetadata);

			onTimedMetadataImpl(mPendingTimedMetadata);

			mPendingTimedMetadata = null;
		}

		for (AnalyticEventListener listener : getListeners("vast"))
		{
			listener.onVastReceived(payload);
		}
	}

	private synchronized void onTimedMetadata(TimedMetadata metadata)
	{
		YoLog.d(32, Constant.getLogTag(), "(Session:" + Integer.toHexString(System.identityHashCode(this)) + ") Received metadata: " + metadata +", timestamp: " + metadata.getTimestamp());

		onTimedMetadataImpl(metadata);
	}

	private synchronized void onTimedMetadataImpl(TimedMetadata metadata)
	{
		// While buffering, new metadata will arrive, so continuous calls to schedule next poll are made.
		// This means that a call to 'onAdvertStart' will never be called.
		// It's important that the scheduling mechanism is only set when we exit buffering.
		if (isPlaybackBuffering())
		{
			YoLog.w(Constant.getLogTag(), "Playback buffering - should not be receiving timed metadata");

			return;
		}

		if ((metadata == null) || !metadata.isAdvert())
		{
			// No advert in the break, wait for next ID3 data.
			YoLog.d(32, Constant.getLogTag(), "Non-advert metadata: " + metadata);
			return;
		}

		// Refresh the scheduled watchdog
		scheduleAdvertEnd(metadata);

		// Ignore duplicate metadata packets, scheduled watchdog will catch missing complete events
		if (metadata.isDuplicate(mLastTimedMetadata))
		{
			YoLog.d(32, Constant.getLogTag(), "Duplicate metadata: " + metadata);
			return;
		}

		String velnodexId = metadata.getMediaId();

		// Get the index of the ad from the VelnodexId
		int index = getFirstAdvertIndex(velnodexId);

		// setup props
		if (index == -1)
		{
			// If we do not yet have the VAST payload for this advert then we have to wait,
			// so keep the metadata pending until it arrives.
			if (metadata.isFirstInSequence())
			{
				YoLog.d(32, Constant.getLogTag(), "Pending metadata for advert: " + velnodexId);

				mPendingTimedMetadata = metadata;
				mLastTimedMetadata = null;
			}

			// Set basic information, that is all we have
			onAdvertBreakStart();

			return;
		}

		// Get the advert specified by the VelnodexID in the ID3 tag
		Advert advert = mAdBreaks.get(0).getAdverts().get(index);
		Advert currentAdvert = getCurrentAdvert();

		// Ensure metadata is in sequence and has the correct number of packets
		if (isMetadataInSequence(mLastTimedMetadata, metadata))
		{
			if (metadata.isFirstInSequence())
			{
				onAdvertStart(advert, System.currentTimeMillis());
			}
			else if (metadata.isLastInSequence())
			{
				// Ignore finishing of filler
				if ((currentAdvert != null) && !currentAdvert.isFiller())
				{
					onAdvertEnd(true);
				}
			}
			else if (currentAdvert != null)
			{
				if ((metadata.getTypeWithinSegment() == TimedMetadata.TypeWithinSegment.END) && currentAdvert.isFiller() && hasFillerExpired())
				{
					// Filler period has expired, end the advert and break.
					YoLog.d(512, Constant.getLogTag(), "Filler expired, ending advert and break");
					onAdvertEnd(true);
				}
				else
				{
					// Assure that any skipped time reports get being fired where there are gaps between metadata
					fireAllDueTrackingReports(Math.max(metadata.getTimestamp() - currentAdvert.getStartMillis(), 0L));
				}
			}
			else
			{
				onAdvertBreakStart();
			}

			mLastTimedMetadata = metadata;
		}
		else
		{
			YoLog.d(32, Constant.getLogTag(), "Metadata out of sequence");

			// Metadata and advert are not in sequence
			mPendingTimedMetadata = null;

			// this can happen on startup if metadata packets are received before the manifest
			if ((currentAdvert == null) && metadata.isFirstInSequence())
			{
				onAdvertStart(advert, System.currentTimeMillis());
			}
			else if ((currentAdvert != null) && !currentAdvert.getVelnodexId().equals(advert.getVelnodexId()))
			{
				// Switch to a different advert
				onAdvertEnd(true);

				if (metadata.isFirstInSequence())
				{
					onAdvertStart(advert, System.currentTimeMillis());
				}
			}

			mLastTimedMetadata = metadata;
		}
	}

	@Override
	void pingUrl(Advert advert, String event, String uriTemplate, String userAgent, Integer connectTimeout, Integer readTimeout, int duration)
	{
		// The playhead reported is always zero, whatever the advert's progress.
		String contentPlayhead = "00:00:00";

		if ((advert != null) && !TextUtils.isEmpty(event) && !TextUtils.isEmpty(uriTemplate))
		{
			String assetUri = advert.getLinearCreative().getAssetUri();

			try
			{
				// If encoding throws, assetUri is substituted unencoded and the playhead stays
				// "00:00:00"; on success the playhead becomes "00%3A00%3A00".
				assetUri = URLEncoder.encode(assetUri, "UTF-8");
				contentPlayhead = URLEncoder.encode("00:00:00", "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			// The result is always in 10000000..109999999, e.g. nextInt returning 5 gives
			// "10000005", so the value is eight or nine digits long.
			String cacheBuster = Integer.toString(new Random().nextInt(100000000) + 10000000);
			String actualDuration = ConversionUtils.millisToTimeString(duration);

			String url = uriTemplate;
			url = url.replace("[ASSETURI]", assetUri);
			url = url.replace("[CACHEBUSTING]", cacheBuster);
			url = url.replace("[CONTENTPLAYHEAD]", contentPlayhead);
			url = url.replace("[YO:ACTUAL_DURATION]", actualDuration);

			YoLog.d(16, Constant.getLogTag(), "Ping report url: " + url);

			// Report
			HttpUtils.getAll(new YoHttpRequest(url, userAgent, connectTimeout, readTimeout));
		}
	}

	private synchronized void scheduleAdvertBreakEnd()
	{
		// Stop currentAdvert watchdog (if running)
		cancelScheduleWatchdog();

		if (mExecutor != null)
		{
			// Re-instantiate the timer
			mAdvertEndWatchdog = mExecutor.schedule(new MetadataWatchdog(true), 2600, TimeUnit.MILLISECONDS);

			YoLog.d(1024, Constant.getLogTag(), "Scheduled adbreak end watchdog timer: 2600ms");
		}
	}

	private synchronized void scheduleAdvertEnd(TimedMetadata metadata)
	{
		// Stop currentAdvert watchdog (if running)
		cancelScheduleWatchdog();

		if (mExecutor != null)
		{
			int delay = getMetadataTimeout(metadata);

			// Re-instantiate the timer
			mAdvertEndWatchdog = mExecutor.schedule(new MetadataWatchdog(false), delay, TimeUnit.MILLISECONDS);

			YoLog.d(1024, Constant.getLogTag(), "Scheduled advert end watchdog timer: " + delay + "ms");
		}
	}

	public void setTimedMetadataSource(EventSource<TimedMetadata> source)
	{
		mTimedMetadataEventSource = source;
		mTimedMetadataEventListener = new EventListener<TimedMetadata>()
		{
			@Override
			public void handle(Event<TimedMetadata> event)
			{
				onTimedMetadata(event.getPayload());
			}
		};
		mTimedMetadataEventSource.addListener(mTimedMetadataEventListener);
	}

	@Override
	public synchronized void shutdown()
	{
		super.shutdown();

		// Removing the listener stops metadata from reaching this session after shutdown.
		if (mTimedMetadataEventSource != null)
		{
			mTimedMetadataEventSource.removeListener(mTimedMetadataEventListener);
		}

		mTimedMetadataEventListener = null;

		if (mVastPoller != null)
		{
			mVastPoller.shutdown();
			mVastPoller = null;
		}

		YoLog.d(256, Constant.getLogTag(), "resources released");
	}

	/**
	 * Runs on mExecutor; true ends the whole break, false ends the current advert with its
	 * remaining reports fired.
	 */
	public class MetadataWatchdog implements Runnable
	{
		private Boolean mEndBreak;

		public MetadataWatchdog(boolean endBreak)
		{
			mEndBreak = endBreak;
		}

		@Override
		public void run()
		{
			if (mEndBreak)
			{
				onAdvertBreakEnd();
			}
			else
			{
				onAdvertEnd(true);
			}
		}
	}
}
