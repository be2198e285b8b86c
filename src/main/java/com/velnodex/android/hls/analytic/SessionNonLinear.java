package com.velnodex.android.hls.analytic;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastParser;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapParser;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tune with acquired URL pointing to a CSM VMAP source to obtain ad-break data, then track
 * adverts from the playhead values reported by the player.
 * <p>
 * Note: The session is created on a background executor and the caller is notified of session
 * creation through the given callback.
 * </p>
 */
public class SessionNonLinear extends Session
{
  private static final Pattern PATTERN_SCHEME = Pattern.compile("(.+?)://");

  // FIELDS
  private String mSuffix;
  /**
   * Taken from the VMAP stream duration during initialiseSession.
   */
  private int mDuration;

  /**
   * Static constructor method. As the session requests and parses ad XML, this factory runs off
   * the calling thread and passes the result to the given callback.
   *
   * @param callback   handler for asynchronous call.
   * @param properties user variables for XML parsing.
   */
  public static void create(final EventListener<Session> callback,
      final SessionProperties properties)
  {
    // The HTTP request and XML parsing run on the executor, not the caller's thread.
    EXECUTOR.submit(new Runnable()
    {
      @Override
      public void run()
      {
        SessionNonLinear session = new SessionNonLinear(properties);

        // The callback gets the session whatever the result. Only INITIALISED state means
        // initialisation completed.
        session.initialiseSession();

        callback.handle(new Event<Session>(session));
      }
    });
  }

  protected SessionNonLinear(final SessionProperties properties)
  {
    super(properties);
  }

  /**
   * Half-open match, start <= playhead < start + duration, and the first break in list order wins.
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

  /**
   * Deactivate the next advert of the current break when it carries a linear interactive unit
   * (VPAID), so that it does not get running.
   */
  private void endInteractiveUnit() {
    // Must run while the current advert is still set. For 3 adverts with the current at index 1,
    // it checks index 2; the last advert has no successor.
    if (getCurrentAdBreak() != null) {
      List<Advert> adverts = getCurrentAdBreak().getAdverts();
      // If the current advert is not in the list, indexOf gives -1 and the first advert is
      // checked.
      int advIndex = adverts.indexOf(getCurrentAdvert());
      if (adverts.size() > advIndex + 1) {
        Advert nextAdvert = getCurrentAdBreak().getAdverts().get(advIndex + 1);
        if (nextAdvert.hasLinearInteractiveUnit()) {
          YoLog.d(128, Constant.getLogTag(), "disable upcoming VPAID");
          nextAdvert.setActive(false);
        }
      }
    }
  }

  public List<AdBreak> getAdBreaks()
  {
    // Read-only view backed by the session's list, not a copy.
    return Collections.unmodifiableList(mAdBreaks);
  }

  public int getDuration()
  {
    return mDuration;
  }

  @Override
  PlaybackMode getPlaybackMode()
  {
    return PlaybackMode.NONLINEAR;
  }

  String getSuffix()
  {
    return mSuffix;
  }

  /**
   * During linear period look for advert breaks from playhead values as reported from the
   * ContentPlayer. Using the acquired information in advert breaks, trigger break/advert start
   * and end and send analytics handlers on.
   *
   * @param playhead from CP playhead time.
   */
  private synchronized void handleHeartbeat(final long playhead)
  {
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
        onAdvertStart(playAdBreak.getAdverts().get(0));
      }
    }
    else {
      // Yes
      if (playAdBreak == null) {
        YoLog.d(128, Constant.getLogTag(), "BREAK -> CONTENT");

        // The current advert is ended before the break, so advertend precedes breakend.
        onAdvertEnd(getCurrentAdvert());

        onAdvertBreakEnd(getCurrentAdBreak());
      }
      else {
        // Do we reach the end of the advert ?
        Advert playAdvert = getCurrentAdBreak().getCurrentAdvert((int) playhead);

        // A null result (playhead between adverts inside a break) fires nothing.
        if (playAdvert != null) {
          if (playAdvert != getCurrentAdvert()) {
            YoLog.d(128, Constant.getLogTag(), "ADVERT -> ADVERT");

            // End must come first: onAdvertStart is ignored while a current advert is still set.
            onAdvertEnd(getCurrentAdvert());
            onAdvertStart(playAdvert);
          }
          else {
            // Advert is in flow, so fire tracking reports as needed.
            final long advertPosition = Math.max(
                playhead - getCurrentAdvert().getStartMillis(), 0);

            fireAllDueTrackingReports(advertPosition);
          }
        }
      }
    }
  }

  /**
   * Only a CSM URL is fetched. A non-CSM URL is used as the player URL unchanged, and the state is
   * not set to INITIALISED.
   */
  void initialiseSession()
  {
    final String url = getSessionProperties().getPrimaryUrl();
    if (!isCsmUrl(url)) {
      setPlayerUrl(url);
      YoLog.d(1, Constant.getLogTag(),
          "Url is not a CSM URL: " + url);
      return; // Nothing to do
    }

    Matcher matcher = PATTERN_SCHEME.matcher(url);
    // If no scheme is found, the scheme is left as it was.
    if (matcher.find()) {
      setScheme(matcher.group(1));
    }

    final YoHttpResponse response =
        HttpUtils.getAll(new YoHttpRequest(url, getSessionProperties().getUserAgent(),
            getSessionProperties().getConnectTimeout(), getSessionProperties().getReadTimeout()));
    final int status = response.getStatus();

    // Any status other than 200 stops initialisation with the state unchanged.
    if (status != HttpURLConnection.HTTP_OK) {
      YoLog.e(Constant.getLogTag(), "VMAP request failed, url: " + url + ", status: " + status);
      return; // Nothing to do
    }

    final VmapPayload vmapPayload = VmapParser.parse(response.getContent());
    if (vmapPayload == null) {
      YoLog.d(1, Constant.getLogTag(), "unable to parse VMAP data");
      return;
    }
    // Replaces the break list with a synchronised copy of the VMAP breaks.
    mAdBreaks = Collections.synchronizedList(new ArrayList<AdBreak>(vmapPayload.getAdBreaks()));
    setHostNode(vmapPayload.getHostNode());
    mSuffix = vmapPayload.getHostSuffix();
    setPlayerUrl(getScheme() + getHostNode() + mSuffix);
    setSessionId(vmapPayload.getSessionIdentifier());
    setDuration(vmapPayload.getStreamDuration());

    final boolean pfStaticResources =
        ((mPolicyHandler == null) || mPolicyHandler.shouldPrefetchNonLinearStaticResources());
    final boolean pfIFrameResources =
        ((mPolicyHandler != null) && mPolicyHandler.shouldPrefetchIFrameResources());
    final boolean pfInteractiveUnits =
        ((mPolicyHandler == null) || mPolicyHandler.shouldPrefetchInteractiveUnits());

    for (AdBreak adBreak : mAdBreaks) {
      final VastPayload result = VastParser.parse(adBreak.getVastBytes(), pfStaticResources,
          pfIFrameResources, pfInteractiveUnits, getSessionProperties());
      if (result == null) {
        YoLog.e(Constant.getLogTag(),
            "unable to parse VAST data for adbreak, start:" + adBreak.getStartMillis());
        // One unparsable VAST stops initialisation. Earlier breaks keep their adverts, but the
        // state is never set to INITIALISED.
        return;
      }
      adBreak.setAdverts(result.getAdverts());
    }

    setState(State.INITIALISED);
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
    for (AdBreak adBreak : mAdBreaks) {
      // A 1000 ms margin is allowed on both sides. The trailing margin lets a heartbeat past the
      // end close the break.
      if (playhead >= adBreak.getStartMillis() - 1000L &&
          playhead < adBreak.getStartMillis() + adBreak.getDuration() + 1000L) {

        if (adBreak.isActive()) return true;
      }
    }

    return false;
  }

  /**
   * Signal to registered listeners that an advert break in playout has finished.
   *
   * @param adBreak containing the current advert.
   */
  private synchronized void onAdvertBreakEnd(final AdBreak adBreak)
  {
    List<AnalyticEventListener> listeners = getListeners("breakend");
    for (AnalyticEventListener listener : listeners) {
      listener.onAdvertBreakEnd(adBreak);
    }

    setCurrentAdBreak(null);
  }

  /**
   * Signal to registered listeners that an advert break in playout has started.
   *
   * @param adBreak containing the current advert.
   */
  private void onAdvertBreakStart(final AdBreak adBreak)
  {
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
   * @param advert ending.
   */
  private synchronized void onAdvertEnd(final Advert advert)
  {
    // Keep a following VPAID advert in this break from running.
    endInteractiveUnit();

    // For example, start 60000 and getDuration() 15 give 75000. A current advert must be set.
    final long advertEnd = getCurrentAdvert().getStartMillis() + (getCurrentAdvert().getDuration() * 1000);
    fireAllDueTrackingReports(advertEnd);

    List<AnalyticEventListener> listeners = getListeners("advertend");
    for (AnalyticEventListener listener : listeners) {
      listener.onAdvertEnd(advert);
    }

    // Clearing comes after endInteractiveUnit, which finds the next advert through the current
    // one.
    advert.setActive(false);
    setCurrentAdvert(null);
  }

  /**
   * Signal to registered listeners that an advert in playout has started. These handlers are ignored
   * if the current session is already reporting an advert.
   *
   * @param advert beginning.
   */
  private void onAdvertStart(final Advert advert)
  {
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
   * Update the state of this session from the given player state object. If this object is a
   * playhead update close to an active ad break, notify listeners of state changes through calls
   * to registered handlers.
   *
   * @param state capturing a change in player state.
   */
  @Override
  protected synchronized void onPlayerStateChange(PlayerState state)
  {
    if (state.getPlaybackState() == PlaybackState.PLAYHEAD_UPDATE) {
      // intValue() keeps 32 bits, so the position must fit in an int of milliseconds.
      final long playhead = state.getPlaybackPosition().intValue();
      if (isPlayheadCloseToActiveBreak(playhead)) {
        handleHeartbeat(playhead);
      }
    }

    super.onPlayerStateChange(state);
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

    List<AnalyticEventListener> listeners = getListeners(trackEvent);
    for (AnalyticEventListener listener : listeners) {
      listener.onTrackingUrlCalled(advert, trackEvent, url);
    }
  }

  public void setDuration(final int duration)
  {
    mDuration = duration;
  }

  void setSuffix(final String suffix)
  {
    mSuffix = suffix;
  }
}
