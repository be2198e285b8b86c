package com.velnodex.android.hls.analytic;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.PausePoller;
import com.velnodex.android.xml.PlaylistPayload;
import com.velnodex.android.xml.VastParser;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.android.xml.VmapPoller;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Live session with pause support. Ad-break data is obtained by polling a VMAP source, and a
 * pause poller is run while playback is paused.
 * <p>
 * Note: The session is created on a background executor and the caller is notified of session
 * creation through the given callback.
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class SessionLivePause extends Session
{
// FIELDS
  private EventListener<Session> mCallback;

  /* XML poller with 'pause' awareness */
  private String mPauseUrl;
  /**
   * Created only when a pause URL is present. It is started on pause and stopped when playback
   * resumes from pause.
   */
  private PausePoller mPausePoller;

  /* XML poller running in background while live content is playing */
  private VmapPoller mVmapPoller;

  /* Date range of the stream window */
  private Date mPdtStart, mPdtEnd;
  /**
   * Fixed origin for the window getters. It is set only while mCallback is non-null, so it holds
   * the first response's start.
   */
  private Date mPdtInitial; // start date from the initial VMAP response

  /**
   * Static constructor method. The session is created and initialised on a background executor,
   * and the result is passed to the given callback.
   *
   * @param callback   handler for asynchronous call.
   * @param properties user properties for XML parsing.
   */
  public static void create(final EventListener<Session> callback,
      final SessionProperties properties)
  {
    // Runs off the calling thread. The callback is invoked whatever state initialisation ends in.
    EXECUTOR.submit(new Runnable() {
      @Override
      public void run()
      {
        // Pollers are created only in INITIALISED state. NO_ANALYTICS and INITIALISED_NO_PAUSE
        // sessions get neither poller.
        SessionLivePause session = new SessionLivePause(callback, properties);

        session.initialiseFromSession();
        if (session.getState() == State.INITIALISED) {
          session.initialisePausePoller();
          session.initialiseVmapPoller();
        }

        // mCallback still holds this callback, so the first VMAP response hands it the session a
        // second time.
        callback.handle(new Event<Session>(session));
      }
    });
  }

  /**
   * Use when the session is initialised from a payload returned by a proxy.
   *
   * @param callback   handler for asynchronous call.
   * @param properties user properties for XML parsing.
   * @param payload    playlist payload holding the session details.
   */
  public static void createFromProxy(final EventListener<Session> callback,
      final SessionProperties properties, final PlaylistPayload payload)
  {
    EXECUTOR.submit(new Runnable() {
      @Override
      public void run()
      {
        // Pollers need the URLs set by initialiseFromProxy, so they are created only after it
        // reports INITIALISED (the VMAP poller also after INITIALISED_NO_PAUSE).
        SessionLivePause session = new SessionLivePause(callback, properties);
        session.initialiseFromProxy(payload);
        if (session.getState() == State.INITIALISED) {
          session.initialisePausePoller();
        }
        if (session.getState() == State.INITIALISED
            || session.getState() == State.INITIALISED_NO_PAUSE) {
          session.initialiseVmapPoller();
        }
        // mCallback still holds this callback, so the first VMAP response hands it the session a
        // second time.
        callback.handle(new Event<Session>(session));
      }
    });
  }

  private SessionLivePause(final EventListener<Session> callback,
      final SessionProperties properties)
  {
    super(properties);
    // Non-null until the first VMAP response is handled, and onSessionStateChanged uses this to
    // tell the initial response from later ones.
    mCallback = callback;
  }

  /**
   * Half-open match, start <= playhead < start + duration, and the first break in list order wins.
   * For example, start 60000 with duration 30000 matches 60000 to 89999.
   */
  private synchronized AdBreak currentBreak(final long playhead)
  {
    for (AdBreak adBreak : mAdBreaks) {
      if (adBreak.getStartMillis() <= playhead &&
          playhead < (adBreak.getStartMillis() + adBreak.getDuration())) {
        return adBreak;
      }
    }
    return null;
  }

  public List<AdBreak> getAdBreaks()
  {
    // Read-only view of the live list, so breaks added by later VMAP responses show through it.
    return Collections.unmodifiableList(mAdBreaks);
  }

  public long getDuration()
  {
    // Duration is measured from the stream start, not the window start.
    return getWindowEnd();
  }

  public long getStreamStart()
  {
    // Returns 0 until the first VMAP response has supplied a start date.
    return (mPdtInitial != null ? mPdtInitial.getTime() : 0);
  }

  public long getWindowEnd()
  {
    // For example, an initial start of 10:00:00 and an end of 10:05:00 give 300000 ms.
    return (mPdtEnd != null ? mPdtEnd.getTime() : 0) - getStreamStart();
  }

  public long getWindowSize()
  {
    // Independent of the stream start; this is the span between the latest start and end dates.
    return (mPdtEnd != null ? mPdtEnd.getTime() : 0) - (mPdtStart != null ? mPdtStart.getTime() : 0);
  }

  public long getWindowStart()
  {
    // This is 0 after the first response because mPdtStart is copied from mPdtInitial. It grows as
    // later responses move the window start forward.
    return (mPdtStart != null ? mPdtStart.getTime() : 0) - getStreamStart();
  }

  @Override
  PlaybackMode getPlaybackMode()
  {
    return PlaybackMode.LIVEPAUSE;
  }

  /**
   * During linear period look for advert breaks from playhead values as reported from the
   * ContentPlayer. Using the acquired information in advert breaks, trigger break/advert start
   * and end and send analytics handlers on.
   *
   * @param playhead from CP playhead time
   */
  private synchronized void handleHeartbeat(final long playhead)
  {
    // Transitions: content to break, break to content, advert to advert, or in-advert tracking. It
    // is only reached for playheads near an active break.
    YoLog.d(128, Constant.getLogTag(), "playhead: " + playhead);

    setPlayhead(playhead);

    AdBreak playAdBreak = currentBreak(playhead);

    // Are we in a break?
    if (getCurrentAdBreak() == null) {
      if (playAdBreak != null) {
        // No
        YoLog.d(128, Constant.getLogTag(),
            "CONTENT -> BREAK (playhead:" + playhead + ")");

        // The break must start before its first advert so listeners see breakstart ahead of
        // advertstart.
        onAdvertBreakStart(playAdBreak);

        /* Reset ad from start */
        if (!playAdBreak.getAdverts().isEmpty()) onAdvertStart(playAdBreak.getAdverts().get(0));
      }
    }
    else {
      // Yes
      if (playAdBreak == null) {
        YoLog.d(128, Constant.getLogTag(),
            "BREAK -> CONTENT (playhead:" + playhead + ")");

        // The current advert is ended before the break, so advertend precedes breakend.
        // onAdvertEnd needs a current advert here.
        if (getCurrentAdvert() != null) onAdvertEnd(getCurrentAdvert());

        onAdvertBreakEnd(getCurrentAdBreak());
      }
      else {
        // Do we reach the end of the advert ?
        Advert playAdvert = getCurrentAdBreak().getCurrentAdvert((int) playhead);

        // A null result (playhead inside the break but between adverts) fires nothing.
        if (playAdvert != null) {
          if (playAdvert != getCurrentAdvert()) {
            YoLog.d(128, Constant.getLogTag(),
                "ADVERT -> ADVERT (playhead:" + playhead + ")");

            // End must come first: onAdvertStart is ignored while a current advert is still set.
            onAdvertEnd(getCurrentAdvert());
            onAdvertStart(playAdvert);
          }
          else {
            // Advert is in flow, so fire tracking reports as needed.
            final long advertPosition = Math.max(
                playhead - getCurrentAdvert().getStartMillis(), 0);

            // The position is relative to the advert and clamped at 0. For example, playhead 65000
            // and advert start 60000 give 5000.
            fireAllDueTrackingReports(advertPosition);
          }
        }
      }
    }
  }

  /**
   * The outcome is NO_ANALYTICS without an analytics URL, INITIALISED_NO_PAUSE without a pause
   * URL, and INITIALISED with both.
   */
  private void initialiseFromProxy(final PlaylistPayload payload)
  {
    setScheme(payload.getScheme());
    setHostNode(payload.getHostNode());
    setSessionId(payload.getSessionIdentifier());
    setPort(payload.getPort());
    setQueryString(payload.getQueryString());
    setPlayerUrl(payload.getLocation());

    String analyticUrl = payload.getAnalyticUrl();
    mPauseUrl = payload.getPauseUrl(); // May be null

    if (TextUtils.isEmpty(analyticUrl)) {
      YoLog.e(Constant.getLogTag(), "Analytics URL not found in manifest payload");
      setState(State.NO_ANALYTICS);
    }
    else {
      setAnalyticsUrl(analyticUrl);

      if (TextUtils.isEmpty(mPauseUrl)) {
        YoLog.e(Constant.getLogTag(), "Pause URL not found in manifest payload");
        setState(State.INITIALISED_NO_PAUSE);
      }
      else {
        setState(State.INITIALISED);
      }
    }
  }

  private void initialiseFromSession()
  {
  }

  /**
   * Initialise poller with linked pause url.
   */
  private void initialisePausePoller()
  {
    // An empty pause URL never reaches here, because initialiseFromProxy then leaves the state as
    // INITIALISED_NO_PAUSE.
    if (mPauseUrl == null) return;
    mPausePoller = new PausePoller(mPauseUrl);
  }

  /**
   * Register a VMAP poller on the analytics url, passing each response to the session.
   */
  private void initialiseVmapPoller()
  {
    if (getAnalyticsUrl() == null) return;

    mVmapPoller = new VmapPoller(getAnalyticsUrl());
    // Every VMAP response, the first included, is routed to onSessionStateChanged.
    mVmapPoller.addListener(new EventListener<VmapPayload>()
    {
      @Override
      public void handle(final Event<VmapPayload> event)
      {
        onSessionStateChanged(event.getPayload());
      }
    });
  }

  /**
   * Check the given playhead time against all known ad breaks to see if it is acceptably close
   * to an active ad break. Breaks may be "played" more than once but are "active" only once to
   * avoid repeat analytics calls.
   *
   * @param playhead used to scan ad breaks
   * @return true when the playhead time is within a margin of an active ad break
   */
  private synchronized boolean isPlayheadCloseToActiveBreak(final long playhead)
  {
    // A 1000 ms margin is allowed on both sides. Start 60000 with duration 30000 accepts 59000 to
    // 90999, and the trailing margin lets a heartbeat past the end close the break.
    for (AdBreak adBreak : mAdBreaks) {
      if (playhead >= adBreak.getStartMillis() - 1000L &&
          playhead < adBreak.getStartMillis() + adBreak.getDuration() + 1000L) {
        // Breaks in range that are not active are ignored.
        if (adBreak.isActive()) return true;
      }
    }
    return false;
  }

  /**
   * Signal to registered listeners that an advert break in playout has finished.
   *
   * @param adBreak containing the current advert
   */
  private synchronized void onAdvertBreakEnd(final AdBreak adBreak)
  {
    List<AnalyticEventListener> listeners = getListeners("breakend");
    for (AnalyticEventListener listener : listeners) {
      listener.onAdvertBreakEnd(adBreak);
    }

    // Clearing the current break is what allows the next break to start.
    setCurrentAdBreak(null);
  }

  /**
   * Signal to registered listeners that an advert break in playout has started.
   *
   * @param adBreak containing the current advert
   */
  private void onAdvertBreakStart(final AdBreak adBreak)
  {
    // Only one break is tracked at a time, so a second start is dropped.
    if (getCurrentAdBreak() != null) return;

    setCurrentAdBreak(adBreak);

    List<AnalyticEventListener> listeners = getListeners("breakstart");
    for (AnalyticEventListener listener : listeners) {
      listener.onAdvertBreakStart(adBreak);
    }
  }

  /**
   * Signal to registered listeners that an advert in playout has finished.
   *
   * @param advert on break end
   */
  private synchronized void onAdvertEnd(final Advert advert)
  {
    // Uses the current advert, not the argument, and requires one to be set. For example, start
    // 60000 and getDuration() 15 give 75000.
    final long advertEnd = getCurrentAdvert().getStartMillis() + (getCurrentAdvert().getDuration() * 1000);

    fireAllDueTrackingReports(advertEnd);

    List<AnalyticEventListener> listeners = getListeners("advertend");
    for (AnalyticEventListener listener : listeners) {
      listener.onAdvertEnd(advert);
    }

    // Clearing the current advert lets the next onAdvertStart proceed.
    advert.setActive(false);
    setCurrentAdvert(null);
  }

  /**
   * Signal to registered listeners that an advert in playout has started. These handlers are ignored
   * if the current session is already reporting an advert.
   *
   * @param advert on break start
   */
  private void onAdvertStart(final Advert advert)
  {
    // Only one advert is tracked at a time, so a second start is dropped.
    if (getCurrentAdvert() != null) return;

    setCurrentAdvert(advert);

    List<AnalyticEventListener> listeners = getListeners("advertstart");
    for (AnalyticEventListener listener : listeners) {
      listener.onAdvertStart(advert);
    }

    // Fire impression at start of adverts.
    fireImpressionReport();
    // Reports due at position 0 are sent right after the impression.
    fireAllDueTrackingReports(0);
  }

  /**
   * The playback is paused, by user or by CP itself. The state change is not triggered by the SDK.
   * Here, start polling the server for pause.
   */
  @Override
  public synchronized void onPlaybackPause()
  {
    // The state is captured before super changes it, for the log line only.
    PlaybackState previous = getPlaybackState();

    super.onPlaybackPause();

    if (mPausePoller != null) mPausePoller.start();

    YoLog.d(256, Constant.getLogTag(),
        "Current state: " + previous + ", New state: " + getPlaybackState());
  }

  /**
   * The playback is starting, by user or by the CP itself. The state change is not triggered by the
   * SDK.
   */
  @Override
  public synchronized void onPlaybackStart()
  {
    PlaybackState previous = getPlaybackState();

    // A start while already PLAYING changes nothing but the log.
    if (previous != PlaybackState.PLAYING) {
      if (previous == PlaybackState.PAUSED) { // PAUSED -> PLAYING
        // The pause poller is stopped only on a resume from PAUSED.
        if (mPausePoller != null) mPausePoller.stop();
      }
      super.onPlaybackStart();

      // The VMAP poller starts on the first play and restarts only when it is not running. After
      // shutdown it stays null and is never restarted.
      if (mVmapPoller != null && !mVmapPoller.isRunning()) mVmapPoller.start();
    }

    YoLog.d(256, Constant.getLogTag(),
        "Current state: " + previous + ", New state: " + getPlaybackState());
  }

  /**
   * Update the state of this session from the given player state object. If this object is a
   * playhead update close to an active ad break, notify listeners of state changes through calls
   * to registered handlers.
   *
   * @param state capturing a change in player state
   */
  @Override
  protected synchronized void onPlayerStateChange(PlayerState state)
  {
    if (state.getPlaybackState() == PlaybackState.PLAYHEAD_UPDATE) {
      // intValue() keeps 32 bits, so the position must fit in an int of milliseconds.
      final long playhead = state.getPlaybackPosition().intValue();
      // Heartbeats are limited to playheads near an active break, or any playhead while a break is
      // current. The super call below always runs.
      if (getCurrentAdBreak() != null || isPlayheadCloseToActiveBreak(playhead)) {
        handleHeartbeat(playhead);
      }
    }
    super.onPlayerStateChange(state);
  }

  /**
   * Fired upon Vmap response receipt. Parses the VAST data of each received ad break, updates the
   * stream window and, on the initial call, completes session creation through the callback.
   *
   * @param payload parsed VMAP response.
   */
  private synchronized void onSessionStateChanged(final VmapPayload payload)
  {
    // Parse the VAST of each received Ad-Break and add the resulting Ad-Breaks to the session
    final List<AdBreak> responseBreaks = payload.getAdBreaks();

    if (!responseBreaks.isEmpty()) {
      // With no policy handler, static and interactive resources are prefetched but iframe
      // resources are not.
      final boolean pfStaticResources =
          ((mPolicyHandler == null) || mPolicyHandler.shouldPrefetchNonLinearStaticResources());
      final boolean pfIFrameResources =
          ((mPolicyHandler != null) && mPolicyHandler.shouldPrefetchIFrameResources());
      final boolean pfInteractiveUnits =
          ((mPolicyHandler == null) || mPolicyHandler.shouldPrefetchInteractiveUnits());

      for (AdBreak adBreak : responseBreaks) {
        final VastPayload result = VastParser.parse(adBreak.getVastBytes(), pfStaticResources,
            pfIFrameResources, pfInteractiveUnits, getSessionProperties());
        // A break whose VAST fails to parse is skipped and never added. The remaining breaks are
        // still processed.
        if (result == null) {
          YoLog.e(Constant.getLogTag(),
              "unable to parse VAST data for adbreak, start:" + adBreak.getStartMillis());
          continue;
        }

        adBreak.setAdverts(result.getAdverts());
        // Breaks are appended as received; this method does no duplicate check.
        mAdBreaks.add(adBreak);
      }
    }
    // The end date is updated on every response, including one with no breaks.
    mPdtEnd = payload.getPdtEnd();

    // mCallback is non-null only for the first response after creation.
    if (mCallback != null) { // Initial Vmap Call
      mPdtInitial = payload.getPdtStart();
      // A missing start or end discards all breaks and leaves the state unchanged. The callback
      // below still runs.
      if (mPdtInitial == null || mPdtEnd == null) {
        mAdBreaks.clear();
      }
      else {
        // A separate Date copy, so later changes to mPdtStart leave the stream origin alone.
        mPdtStart = new Date(mPdtInitial.getTime());
        setState(State.INITIALISED);
      }

      if (responseBreaks.isEmpty()) {
        YoLog.d(64, Constant.getLogTag(),
            "Received no new ad breaks, new window:" + payload.getStreamDuration() + ", start:" +
                getWindowStart() + ", end:" + getWindowEnd() + " (total:" + getDuration() + ")");
      }
      else {
        YoLog.d(64, Constant.getLogTag(),
            "Received: " + responseBreaks.size() + " new ad breaks, new window:" +
                payload.getStreamDuration() + ", start:" + getWindowStart() + ", end:" +
                getWindowEnd() + " (total:" + getDuration() + ")");
      }

      // Cleared right after use so later responses take the else branch.
      mCallback.handle(new Event<>(this));
      // Release the callback object
      mCallback = null;
    }
    else {
      // Later responses move the window start while mPdtInitial stays fixed.
      mPdtStart = payload.getPdtStart();

      if (responseBreaks.isEmpty()) {
        YoLog.d(64, Constant.getLogTag(),
            "Received no new ad breaks, new window:" + payload.getStreamDuration() + " , start:" +
                getWindowStart() + ", end:" + getWindowEnd() + " (total:" + getDuration() + ")");
      }
      else {
        YoLog.d(64, Constant.getLogTag(),
            "Received: " + responseBreaks.size() + " new ad breaks, new window:" +
                payload.getStreamDuration() + " , start:" + getWindowStart() + ", end:" +
                getWindowEnd() + " (total:" + getDuration() + ")");
      }

      // Notify response received
      List<AnalyticEventListener> listeners = getListeners("vmap");
      // "vmap" listeners hear only from the second response on, because the first goes to the
      // callback.
      for (AnalyticEventListener listener : listeners) {
        listener.onTimelineUpdateReceived(payload);
      }
    }
  }

  @Override
  void pingUrl(final Advert advert, final String trackEvent, final String urlTemplate,
      final String userAgent, final Integer connectTimeout, final Integer readTimeout,
      final int actualDuration)
  {
    // Parameter checks
    if (advert == null) return;
    // An empty event name or URL sends nothing and notifies no listener.
    if (TextUtils.isEmpty(trackEvent) || TextUtils.isEmpty(urlTemplate)) return;

    final String assetUri = advert.getLinearCreative().getAssetUri();
    final String playHeadPosition = ConversionUtils.millisToTimeString(getPlayhead());

    String encodedAssetUri = assetUri;
    String encodedPlayheadPosition = playHeadPosition;
    try {
      // If encoding throws, the unencoded values are substituted instead.
      encodedAssetUri = URLEncoder.encode(assetUri, "UTF-8");
      encodedPlayheadPosition = URLEncoder.encode(playHeadPosition, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // Range is 10000000 to 109999999, with a new random value per ping.
    final String cacheBuster = Integer.toString(10000000 + new Random().nextInt(100000000));
    // The duration is inserted unencoded, unlike the asset URI and playhead.
    final String duration = ConversionUtils.millisToTimeString(actualDuration);
    // Do substitutions in place
    String url =
        urlTemplate.replace("[ASSETURI]", encodedAssetUri).replace("[CACHEBUSTING]", cacheBuster)
            .replace("[CONTENTPLAYHEAD]", encodedPlayheadPosition)
            .replace("[YO:ACTUAL_DURATION]", duration);

    YoLog.d(16, Constant.getLogTag(), "PingUrl: " + url);
    // Launch ping request
    HttpUtils.getAll(new YoHttpRequest(url, userAgent, connectTimeout, readTimeout));

    // Listeners are keyed by the tracking event name itself.
    List<AnalyticEventListener> listeners = getListeners(trackEvent);
    for (AnalyticEventListener listener : listeners) {
      listener.onTrackingUrlCalled(advert, trackEvent, url);
    }
  }

  @Override
  public synchronized void shutdown()
  {
    super.shutdown();

    if (mVmapPoller != null) {
      // Nulled so onPlaybackStart cannot restart it after shutdown.
      mVmapPoller.shutdown();
      mVmapPoller = null;
    }

    if (mPausePoller != null) {
      mPausePoller.shutdown();
      mPausePoller = null;
    }

    YoLog.d(256, Constant.getLogTag(), "resources released");
  }
}
