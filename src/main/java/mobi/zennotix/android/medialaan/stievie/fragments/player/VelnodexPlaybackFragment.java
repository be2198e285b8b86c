/*
 * Plays a video object through a SessionNonLinearStartOver analytics session when the object has a
 * Velnodex URL, and through its plain URL otherwise. startPlayback creates the session
 * asynchronously, and its callback, initVelnodex, either wires the session to a player adapter,
 * the ad-break presenter and a seek policy, or falls back to plain playback. The session's
 * analytic callbacks become slot, ad and tracking events, which are posted to the bus or
 * dispatched to MainTracker listeners. Lifecycle methods pause and resume the player and the
 * presenter's ad-remaining tracking, and shut the session down on stop. A PlayerCallback host
 * learns which path became ready and how the position changes.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.branovex.android.player.PlayerController;
import com.ixdenor.analytics.mobile.mlaan.MoatAdEvent;
import com.ixdenor.analytics.mobile.mlaan.MoatAdEventType;
import com.velnodex.android.hls.analytic.AnalyticEventListener;
import com.velnodex.android.hls.analytic.LogAnalyticEventListener;
import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.SessionNonLinearStartOver;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.util.event.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.tracking.events.player.AdCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.AdStartedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotStartedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.VideoCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.ads.VelnodexAdBreakTiming;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.moat.tracking.MoatVideoTracker;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FreeWheelVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VelnodexVideoObject;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.views.videoview.ProgressScrubber;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import mobi.zennotix.android.medialaan.stievie.velnodex.a.BranovexPlayerAdapter;
import mobi.zennotix.android.medialaan.stievie.velnodex.c.AdBreakSeekPolicy;
import mobi.zennotix.android.medialaan.stievie.velnodex.presenter.VelnodexAdBreakPresenter;
import mobi.zennotix.android.medialaan.stievie.velnodex.b.AdAwareSeekController;

public abstract class VelnodexPlaybackFragment<T extends VideoObject & PlayableVideoObject & VelnodexVideoObject & FavoriteObject & TrackableVideoObject & FreeWheelVideoObject & WatchHistoryObject>
    extends WatchHistoryPlayerFragment<T>
    implements AnalyticEventListener, VelnodexAdBreakPresenter.PlaybackPauseListener
{
    /**
     * Created and bound in onCreateView and set to null in onDestroyView; every use outside those
     * two methods first checks it for null, except isViewHidden.
     */
    private VelnodexAdBreakPresenter velnodexPresenter;

    /**
     * Host to notify. onAttach prefers the parent fragment over the activity, stays null if
     * neither implements the interface, and is cleared in onDetach.
     */
    private PlayerCallback callback;

    /**
     * Set from the creation event in initVelnodex and cleared by shutdownSession. While it is
     * null, getPlaybackPosition and the scrubber binding skip all ad-break handling.
     */
    private SessionNonLinearStartOver session;

    /**
     * Read from the "video_object" argument. startPlayback dereferences it, so the arguments must
     * carry it before playback starts.
     */
    private T videoObject;

    /**
     * Implemented by the hosting fragment or activity. Exactly one of the ready callbacks fires
     * per playback start, depending on whether the analytics path or the fallback path started the
     * player.
     */
    public interface PlayerCallback
    {
        void onPositionChanged(long positionInMillis);

        void onBroadcastPositionChanged(EpgBroadcast broadcast, long positionInMillis);

        void onVelnodexReady(long playheadInMillis);

        void onFallbackReady(long playheadInMillis);
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // The parent fragment is checked first, so a nested host wins over an activity that also
        // implements the interface.
        if (getParentFragment() instanceof PlayerCallback)
        {
            this.callback = (PlayerCallback) getParentFragment();
        }
        else if (getActivity() instanceof PlayerCallback)
        {
            this.callback = (PlayerCallback) getActivity();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resumes only a player that exists and is not already playing, which undoes the pause
        // done in onPause.
        if (playerView != null && playerView.getPlayerController().getPlayer() != null && !playerView.getPlayerController().isPlaying())
        {
            playerView.getPlayerController().play();
        }

        if (velnodexPresenter != null)
        {
            // Refresh the current ad-break (if active) and check if the ad banner needs to be shown.
            AdBreak adBreak = velnodexPresenter.getCurrentAdBreak();
            if (adBreak != null)
            {
                velnodexPresenter.subscribeAdRemaining(adBreak);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pause the stream when we pause fragment.
        if (playerView != null)
        {
            // The ad-remaining subscription is dropped as well, so the countdown does not keep
            // running while the player is paused.
            playerView.getPlayerController().pause();
        }

        if (velnodexPresenter != null)
        {
            velnodexPresenter.unsubscribeAdRemaining();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The session is shut down here rather than in onDestroyView, so a session whose callback
        // arrives later is shut down in initVelnodex because the presenter is gone.
        shutdownSession();
        MainTracker.getInstance().playerView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            if (args.containsKey("video_object"))
            {
                // The unchecked cast trusts the caller to store an object of the fragment's own
                // type T under this key.
                videoObject = (T) args.getParcelable("video_object");
            }
        }

        // ButterKnife.bind fills the presenter's annotated views from this fragment's view, so the
        // presenter's playerView is only usable after the bind. MainTracker therefore reads it
        // afterwards.
        velnodexPresenter = new VelnodexAdBreakPresenter();
        velnodexPresenter.pauseListener = this;
        velnodexPresenter.context = view.getContext();
        velnodexPresenter.unbinder = ButterKnife.bind(velnodexPresenter, view);
        MainTracker.getInstance().playerView = velnodexPresenter.playerView;

        return view;
    }

    @Override
    public void onDestroyView()
    {
        if (velnodexPresenter != null)
        {
            // The listener is cleared and the subscription stopped before unbinding, so no tick or
            // pause callback reaches a fragment whose views are gone.
            velnodexPresenter.pauseListener = null;
            velnodexPresenter.unsubscribeAdRemaining();
            if (velnodexPresenter.unbinder != null)
            {
                velnodexPresenter.unbinder.unbind();
                velnodexPresenter.unbinder = null;
            }
            // A null presenter is the signal initVelnodex checks to abandon a session that
            // finishes setting up after the view was destroyed.
            velnodexPresenter = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.callback = null;
    }

    @Override
    protected final void startPlayback(boolean mayResetVideo)
    {
        // The plain URL is captured now so that every fallback branch in initVelnodex can still
        // start playback without the session.
        final String fallbackUrl = (videoObject).getUrl();

        // check if media is accessible via a Velnodex stream
        if (TextUtils.isEmpty((videoObject).getVelnodexUrl()))
        {
            // stream is not accessible via Velnodex, fallback to default url
            initFallback(fallbackUrl);
        }
        else
        {
            // setup the Branovex player adapter, to pass events to the Velnodex session
            final BranovexPlayerAdapter adapter = new BranovexPlayerAdapter();
            // Retrieve the analytics stream URL and create the analytics session
            final String velnodexUrl = (videoObject).getVelnodexUrl();
            Logger.verbose("Velnodex", "initVelnodex with url: " + velnodexUrl);
            // Both timeouts are set to 10000. A session that fails to set up arrives in
            // initVelnodex as NOT_INITIALISED and falls back.
            final Session.SessionProperties properties = new Session.SessionProperties(velnodexUrl).connectTimeout(10000).readTimeout(10000);
            // create returns at once. initVelnodex receives the creation event later, with the
            // session as its payload, and decides between analytics playback and fallback.
            SessionNonLinearStartOver.create(event -> VelnodexPlaybackFragment.this.initVelnodex(adapter, fallbackUrl, event), properties);
        }
    }

    @Override
    protected final long getPlaybackPosition()
    {
        // Stays 0 when the presenter or its player view is missing.
        long playheadInMillis = 0;

        // Check to see if the playback position was modified due to ad break playback
        if (velnodexPresenter != null && velnodexPresenter.playerView != null)
        {
            // The controller reports microseconds, so dividing by 1000 gives milliseconds, e.g.
            // 130000000 becomes 130000.
            playheadInMillis = (long) (velnodexPresenter.playerView.getPlayerController().getPositionUs() / 1000.0);
            if (velnodexPresenter.nonLinearStartOver != null)
            {
                // ad-break playback may have increased real playback position
                long adOffset = 0;
                // Inside a break, adOffset is how far the playhead has moved past the break's
                // start, so that time is removed from the result.
                AdBreak adBreak = velnodexPresenter.getCurrentAdBreak();
                if (adBreak != null)
                {
                    adOffset = playheadInMillis - adBreak.getStartMillis();
                }

                // ad-breaks that already ended before the current position
                List<AdBreak> seenAdBreaks = new ArrayList<>();
                long currentPosition = velnodexPresenter.getPlayheadSeconds();
                for (AdBreak candidate : velnodexPresenter.nonLinearStartOver.getAdBreaks())
                {
                    // A break counts as seen once the presenter's playhead is past its start plus
                    // duration. Breaks still running or still ahead are not summed.
                    if (currentPosition > candidate.getStartMillis() + candidate.getDuration())
                    {
                        seenAdBreaks.add(candidate);
                    }
                }

                long totalAdDuration = 0;
                for (AdBreak seenAdBreak : seenAdBreaks)
                {
                    totalAdDuration += seenAdBreak.getDuration();
                }
                // Example: at 130000 with the current break starting at 120000 and one earlier
                // break of duration 30000 counted as seen, the result is 130000 − 10000 − 30000 =
                // 90000.
                playheadInMillis = playheadInMillis - adOffset - totalAdDuration;
            }
        }

        return playheadInMillis;
    }

    /**
     * Subclasses override this factory to supply their own controller. createScrubberPlayerBinding
     * attaches whatever this returns to the session.
     */
    protected AdAwareSeekController createVelnodexScrubberListener(Scrubber scrubber, PlayerController playerController)
    {
        return new AdAwareSeekController(scrubber, playerController);
    }

    /**
     * Pauses or resumes the ad-remaining tracker together with playback
     */
    @Override
    public void onPlayPauseButtonClicked(View view)
    {
        super.onPlayPauseButtonClicked(view);

        if (velnodexPresenter != null)
        {
            // The playing state is read after super has handled the click, so the subscription
            // follows the state the player ends up in.
            if (!velnodexPresenter.playerView.getPlayerController().isPlaying())
            {
                // Pause any running ad-remaining tracker
                velnodexPresenter.unsubscribeAdRemaining();
            }
            else
            {
                // Start/resume the tracker if we are already in a break
                AdBreak adBreak = velnodexPresenter.getCurrentAdBreak();
                if (adBreak != null)
                {
                    velnodexPresenter.subscribeAdRemaining(adBreak);
                }
            }
        }
    }

    @Override
    protected boolean shouldShowOnState(PlayerController.State playerState)
    {
        // Only the pausing and playing states return true. Every other controller state returns
        // false.
        return playerState == PlayerController.State.Pausing || playerState == PlayerController.State.Playing;
    }

    @Override
    public final boolean isViewHidden(View view)
    {
        boolean shouldHide = super.isViewHidden(view);

        // Fast forward/rewind are excluded while an ad-break is active
        if (shouldHide && ((view.equals(buttonForward) || view.equals(buttonRewind)) &&
                           velnodexPresenter.getCurrentAdBreak() != null &&
                           velnodexPresenter.getCurrentAdBreak().isActive()))
        {
            shouldHide = false;
        }

        return shouldHide;
    }

    @Override
    public final void onMoreInfoRequested()
    {
        if (callback != null)
        {
            // Microseconds are divided down to milliseconds. The cast requires the video object to
            // also be an EpgBroadcast, and the position is read from the fragment's own
            // playerView.
            long playheadInMillis = playerView.getPlayerController().getPositionUs() / 1000L;
            callback.onBroadcastPositionChanged((EpgBroadcast) videoObject, playheadInMillis);
        }
    }

    // region Private methods

    private void initVelnodex(BranovexPlayerAdapter playerAdapter, final String fallbackUrl, Event event)
    {
        // The session is stored before the checks so that shutdownSession can shut it down even
        // when the fragment is no longer usable.
        this.session = (SessionNonLinearStartOver) event.getPayload();
        if (isDetached() || velnodexPresenter == null)
        {
            // Do not proceed if we are no longer attached or our view is gone
            shutdownSession();
            return;
        }

        // runOnUiThread needs the activity. If the activity is gone, no branch starts playback,
        // though the origin is still set.
        final Activity activity = getActivity();
        switch (this.session.getState())
        {
            case INITIALISED:
                // playback now managed by Branovex
                Logger.verbose("Velnodex", "PlayerNonLinearStartOver.initYo - Velnodex analytics session initialised");
                (videoObject).setOrigin("velnodex-startover");
                MainTracker.getInstance().setOrigin("velnodex-startover");

                // The session receives player state through the adapter's event source. The
                // adapter gets those events from the player once attachPlayerAdapter registers it.
                this.session.setPlayerStateSource(playerAdapter.playerStateEvents);

                // Add listeners and keep track of the analytics session
                velnodexPresenter.nonLinearStartOver = this.session;

                // Logs analytic events without advert details or raw VAST and VMAP payloads.
                LogAnalyticEventListener analyticEventListener = new LogAnalyticEventListener().reportAdvertDetails(false)
                                                                                               .reportRawVast(false)
                                                                                               .reportRawVmap(false);

                // Three listeners are registered: this fragment for bus and tracker events, the
                // presenter for ad-break display, and the logger.
                this.session.addAnalyticListener(this);
                this.session.addAnalyticListener(velnodexPresenter);
                this.session.addAnalyticListener(analyticEventListener);

                // Start playback at correct position
                long resumePosition = getArguments().getLong("position");
                final AdBreakSeekPolicy seekPolicy = new AdBreakSeekPolicy(playerView.getPlayerController(), resumePosition > 0);
                this.session.setPlayerPolicy(seekPolicy);

                if (activity != null)
                {
                    activity.runOnUiThread(() -> attachPlayerAdapter(playerAdapter));
                }
                break;

            case NO_ANALYTICS:
                // Not a Velnodex stream, tracking managed elsewhere
                Logger.warning("Velnodex", "PlayerNonLinearStartOver.initYo - Video URL does not refer to a Velnodex stream, no analytics session created");
                (videoObject).setOrigin("linear-startover");
                MainTracker.getInstance().setOrigin("linear-startover");
                if (activity != null)
                {
                    activity.runOnUiThread(() -> initFallbackDeferred(fallbackUrl));
                }
                // Returns where the other cases break. Nothing follows the switch, so the result
                // is the same.
                return;

            // Both fallback branches log and set the origin "linear-startover", then start the
            // plain URL through initFallback.
            case NOT_INITIALISED:
                // Failed to setup Velnodex.
                Logger.warning("Velnodex", "PlayerNonLinearStartOver.initYo - Failed to initialise analytics session");
                (videoObject).setOrigin("linear-startover");
                MainTracker.getInstance().setOrigin("linear-startover");
                if (activity != null)
                {
                    activity.runOnUiThread(() -> initFallbackNoAnalytics(fallbackUrl));
                }
                break;
            default:
                break;
        }
    }

    private void attachPlayerAdapter(BranovexPlayerAdapter playerAdapter)
    {
        if (session != null)
        {
            // The session supplies its own player URL, which replaces the object's Velnodex URL
            // for playback.
            final String playheadUrl = session.getPlayerUrl();
            if (playerView != null)
            {
                // The adapter is registered as a listener before playback starts, so it receives
                // the first player events. It is only handed the controller afterwards.
                playerView.getPlayerController().addPlayerListener(playerAdapter);
                showSurface();
                startPlayback(playheadUrl, 0, true);
                playerAdapter.player = playerView.getPlayerController();
            }

            if (callback != null)
            {
                // Reports the ad-corrected position from getPlaybackPosition, not the raw player
                // position.
                callback.onVelnodexReady(getPlaybackPosition());
            }
        }
    }

    private void initFallbackDeferred(final String fallbackUrl)
    {
        // Only called on the UI thread from the NO_ANALYTICS branch. It behaves exactly like
        // initFallback.
        initFallback(fallbackUrl);
    }

    private void initFallbackNoAnalytics(final String fallbackUrl)
    {
        // Only called on the UI thread from the NOT_INITIALISED branch. It behaves exactly like
        // initFallback.
        initFallback(fallbackUrl);
    }

    private void shutdownSession()
    {
        // Safe to call repeatedly, because the field is set to null after the first shutdown.
        if (session != null)
        {
            // Shutdown the analytics session
            session.shutdown();
            session = null;
        }
    }

    private void initFallback(String playbackUrl)
    {
        Logger.warning("Velnodex", "initFallback with url: " + playbackUrl);
        // Any half-created session is shut down first, so the plain stream never runs with
        // analytics listeners attached. With no session, getPlaybackPosition reports the raw
        // player position to the host.
        shutdownSession();
        showSurface();
        startPlayback(playbackUrl, 0, true);
        if (callback != null)
        {
            callback.onFallbackReady(getPlaybackPosition());
        }
    }

    private void showSurface()
    {
        if (playerView != null)
        {
            playerView.setSurfaceVisibility(true);
        }
    }

    // endregion

    // region AnalyticEventListener implementation

    @Override
    public void onAdvertBreakStart(final AdBreak adBreak)
    {
        // A null break is ignored. Otherwise the event is posted on the UI thread, and dropped if
        // the activity is gone.
        if (adBreak != null)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(() -> postAdBreakStart(adBreak));
            }
        }
    }

    private static void postAdBreakStart(final AdBreak adBreak)
    {
        // Every Velnodex break is reported as MIDROLL, whatever its position in the stream.
        final SlotStartedEvent event = new SlotStartedEvent(TrackingListener.AdPosition.MIDROLL, new VelnodexAdBreakTiming(adBreak));
        BusProvider.getBus().post(event);
    }

    @Override
    public void onAdvertBreakEnd(final AdBreak adBreak)
    {
        // Unlike the start handler, this posts a completion even for a null break, because the
        // event carries no break data.
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(VelnodexPlaybackFragment::postAdBreakEnd);
        }
    }

    private static void postAdBreakEnd()
    {
        final SlotCompletedEvent event = new SlotCompletedEvent();
        BusProvider.getBus().post(event);
    }

    @Override
    public void onAdvertStart(Advert advert)
    {
        if (advert != null)
        {
            // Only adverts with a non-empty extension block notify MainTracker listeners through
            // onAdLoaded. Every non-null advert still gets an AdStartedEvent.
            if (!TextUtils.isEmpty(advert.getExtensionBlock()))
            {
                MainTracker mainTracker = MainTracker.getInstance();
                String extensionBlock = advert.getExtensionBlock();
                Logger.verbose("MainTracker", "ad loaded");
                for (Iterator iterator = mainTracker.listeners.iterator(); iterator.hasNext();)
                {
                    TrackingListener listener = (TrackingListener) iterator.next();
                    listener.onAdLoaded(extensionBlock);
                }
            }

            // The duration is divided by 1000.0 into a fractional value, e.g. 15000 becomes 15.0.
            AdStartedEvent adStartedEvent = new AdStartedEvent(advert.getDuration() / 1000.0);
            BusProvider.getBus().post(adStartedEvent);
        }
    }

    @Override
    public void onAdvertEnd(Advert advert)
    {
        if (advert != null)
        {
            AdCompletedEvent adCompletedEvent = new AdCompletedEvent();
            BusProvider.getBus().post(adCompletedEvent);
        }
    }

    @Override
    public void onVastReceived(VastPayload vastPayload) {}

    @Override
    public void onTimelineUpdateReceived(VmapPayload vmapPayload) {}

    @Override
    public void onTrackingUrlCalled(Advert advert, String event, String url)
    {
        // Of all MainTracker listeners, only MoatVideoTracker instances receive anything. The
        // event name picks the event type, and the advert's sequence number is sent along with it.
        MainTracker mainTracker = MainTracker.getInstance();
        Logger.verbose("MainTracker", "tracking_url_called");
        for (Iterator iterator = mainTracker.listeners.iterator(); iterator.hasNext();)
        {
            TrackingListener listener = (TrackingListener) iterator.next();
            if (listener instanceof MoatVideoTracker)
            {
                MoatVideoTracker moatTracker = (MoatVideoTracker) listener;
                int sequence = advert.getSequence();
                MoatAdEventType type;
                switch (event)
                {
                    case "firstQuartile":
                        type = MoatAdEventType.AD_EVT_FIRST_QUARTILE;
                        break;
                    case "midpoint":
                        type = MoatAdEventType.AD_EVT_MID_POINT;
                        break;
                    case "thirdQuartile":
                        type = MoatAdEventType.AD_EVT_THIRD_QUARTILE;
                        break;
                    case "complete":
                        type = MoatAdEventType.AD_EVT_COMPLETE;
                        break;
                    case "paused":
                        type = MoatAdEventType.AD_EVT_PAUSED;
                        break;
                    case "playing":
                        type = MoatAdEventType.AD_EVT_PLAYING;
                        break;
                    case "start":
                        type = MoatAdEventType.AD_EVT_START;
                        break;
                    case "stopped":
                        type = MoatAdEventType.AD_EVT_STOPPED;
                        break;
                    case "skipped":
                        type = MoatAdEventType.AD_EVT_SKIPPED;
                        break;
                    // Event names not listed are dropped. Nothing is dispatched for them, and
                    // nothing is dispatched when the tracker's tracker is null.
                    default:
                        type = null;
                        break;
                }
                if (type != null && moatTracker.tracker != null)
                {
                    // The sequence is boxed because MoatAdEvent takes an Integer.
                    moatTracker.tracker.dispatchEvent(new MoatAdEvent(type, Integer.valueOf(sequence)));
                }
            }
        }
    }

    // endregion

    @Override
    protected final ProgressScrubber createScrubberPlayerBinding(Scrubber scrubber, PlayerController playerController)
    {
        // Subclasses can replace the controller through createVelnodexScrubberListener, but it is
        // always linked to the current session here.
        AdAwareSeekController adAwareSeekController = createVelnodexScrubberListener(scrubber, playerController);
        // The session is null if the scrubber is created before initVelnodex or after onStop. In
        // that case the controller is never registered as an analytic listener.
        adAwareSeekController.nonLinearStartOver = session;
        if (adAwareSeekController.nonLinearStartOver != null)
        {
            adAwareSeekController.nonLinearStartOver.addAnalyticListener(adAwareSeekController);
        }

        return adAwareSeekController;
    }

    @Override
    protected final boolean isWatchHistoryTrackingEnabled()
    {
        // Always true for this fragment, so the base class always tracks watch history.
        return true;
    }

    // region WatchHistoryPlayerFragment

    @Override
    public final void onBufferedPosition(final long position)
    {
        // The base class handles the position first. The host then receives the same raw value
        // through onPositionChanged, not the ad-corrected position.
        super.onBufferedPosition(position);

        // if the callback has been attached, keep it informed of the playback position
        if (callback != null)
        {
            callback.onPositionChanged(position);
        }
    }

    @Override
    public void onStateChanged(final PlayerController.State state)
    {
        // The completion event carries the ad-corrected position and is posted before the base
        // class handles the state.
        if (state == PlayerController.State.Finished)
        {
            final VideoCompletedEvent event = new VideoCompletedEvent(getPlaybackPosition());
            BusProvider.getBus().post(event);
        }

        super.onStateChanged(state);
    }

    // endregion
}
