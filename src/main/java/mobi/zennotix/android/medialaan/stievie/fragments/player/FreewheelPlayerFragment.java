/*
 * Drives a content player that interleaves ad breaks with playback. In onCreateView it picks an
 * offline ad scheduler when the arguments hold "recording" and the device is offline, or an online
 * ad requester otherwise, and inflates the matching view stub as the ad container. Fragment
 * lifecycle calls are forwarded to that controller and, when present, to the offline ad player
 * view. On first playback the fragment either goes straight to content or hides the content
 * surface and asks the controller for ads; the controller then calls back through the AdHost and
 * AdPlayerHost methods, which swap between ad container and content surface, post tracking events
 * on the bus and set the ad context's video state. Control visibility, watch-history tracking and
 * play/pause routing all branch on isAdPlaying, which reads the controller's isPaused.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakListener;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdHost;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdPlayerHost;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdSessionController;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdBreakTracker;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.OfflineAdScheduler;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.OnlineAdRequester;
import mobi.zennotix.android.medialaan.stievie.activities.AdvertisementActivity;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FreeWheelVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContent;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.recommendations.adapters.RecommendationsAdapter;
import mobi.zennotix.android.medialaan.stievie.subscriptions.Refreshable;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.FinishedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ResumeAfterSlotEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.StopEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.VideoCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import mobi.zennotix.android.medialaan.stievie.views.videoview.WideScreenFrameLayout;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * Subclasses supply resumePlayback and stopPlayback; T must expose the FreeWheel id, cue points,
 * program OID, channel and broadcast window used here.
 */
public abstract class FreewheelPlayerFragment<T extends VideoObject & PlayableVideoObject & FavoriteObject & TrackableVideoObject & WatchHistoryObject & FreeWheelVideoObject> extends WatchHistoryPlayerFragment<T> implements Refreshable, AdBreakListener, RecommendationsAdapter.OnWatchClickListener, AdHost, AdPlayerHost {

    @BindView(R.id.textview_bullet)
    TextView textViewBullet;
    @BindView(R.id.textview_more_info)
    TextView textViewMoreInfo;
    @BindView(R.id.textview_ad_remaining)
    TextView textViewAdRemaining;
    @BindView(R.id.ad_info_layout)
    ViewGroup adMetaInfoLayout;
    @BindView(R.id.button_play_pause_ads)
    ImageView buttonPlayPauseAds;
    @BindView(R.id.viewstub_fw_player)
    ViewStub viewStubFwPlayerLayout;
    @BindView(R.id.viewstub_offline_ads_player)
    ViewStub viewStubOfflineAdsPlayer;

    /**
     * Only assigned on the offline-ads path and stays null otherwise, which is why the lifecycle
     * and hide calls check it.
     */
    PlayerView adPlayerView;
    /**
     * Inflated from one of the two view stubs and handed to the ad SDK through
     * getVideoDisplayBase.
     */
    WideScreenFrameLayout adContainer;

    private boolean isTabletLayout;
    private boolean isOfflineAds;

    /**
     * Taken from the controller at view creation and cleared in onDestroy; every setVideoState
     * call checks it for null.
     */
    private IAdContext adContext;
    protected AdSessionController adController;

    /**
     * Set in onViewCreated and clamped to zero; used as the ad request start position and as the
     * PlayEvent position.
     */
    private long resumePosition = 0;
    /**
     * Lazily cached content duration in whole seconds; zero means not yet known.
     */
    private int durationSeconds = 0;
    /**
     * Length of the current midroll, set by onMidrollReached and used as the divisor in
     * onAdProgress.
     */
    private int adDurationMs = 0;
    /**
     * Last buffered position reported by the player, sent in the StopEvent on destroy.
     */
    private long lastPosition = 0;
    private String clickThroughUrl;
    /**
     * Returned by getControlViews in place of the base controls while the controller reports
     * paused.
     */
    private final List<View> adOverlayViews = new ArrayList<>();

    protected T videoObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        final Bundle args = getArguments();
        if (args != null && args.containsKey("video_object")) {
            // The parcelable under "video_object" is cast to T unchecked.
            videoObject = (T) args.getParcelable("video_object");
        }

        isTabletLayout = getResources().getBoolean(R.bool.tablet_layout);
        // Null arguments mean online ads; offline ads need both a "recording" key and no
        // connectivity.
        isOfflineAds = args == null ? false : (args.containsKey("recording") && !ConnectivityChecker.isOnline(getContext()));
        if (isOfflineAds) {
            // A ViewStub can be inflated only once, so this branch runs once per created view.
            this.adContainer = (WideScreenFrameLayout) viewStubOfflineAdsPlayer.inflate();
            adPlayerView = (PlayerView) adContainer.findViewById(R.id.playerview_offline_ads);
            adPlayerView.setSurfaceType(0);
        } else {
            this.adContainer = (WideScreenFrameLayout) viewStubFwPlayerLayout.inflate();
        }
        // Starts selected; resumeAds and onAdComplete set it again, while the more-info click and
        // the play/pause button can clear it.
        buttonPlayPauseAds.setSelected(true);

        adOverlayViews.add(buttonPlayPauseAds);
        adOverlayViews.add(topLayout);
        adOverlayViews.add(bottomLayout);
        adOverlayViews.add(imageViewOverlay);

        adContainer.setInterceptTouchListener(this::onInterceptTouch);

        // The offline scheduler is keyed by program OID; the online requester needs the FreeWheel
        // id and channel.
        adController = isOfflineAds
            ? new OfflineAdScheduler(this, videoObject.getProgramOID())
            : new OnlineAdRequester(
            this,
            videoObject.getFreeWheelId(),
            videoObject.getChannel());

        adContext = adController.getAdContext();

        // The spinner stays up until startPlayback or resumeContent hides it.
        showSpinner();

        return result;
    }

    private boolean onInterceptTouch(View view, MotionEvent event) {
        // Both the down and the up action of a tap are consumed and each calls
        // onPlayerLayoutClicked; other actions such as moves pass through to the children.
        if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_DOWN) {
            // forward touches on the ad layout as a click on the player layout
            onPlayerLayoutClicked(view);
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resumePosition = getResumePosition();
        // A negative or zero resume position becomes 0, e.g. -1 yields a start at 0.
        if (resumePosition <= 0) {
            resumePosition = 0;
        }
    }

    // *********************************************************************************************
    // region Fragment Callbacks
    // *********************************************************************************************

    @Override
    public void onStart() {
        super.onStart();
        // The controller starts before the ad player's lifecycle delegate, which needs the hosting
        // activity.
        if (adController != null) {
            adController.start();
        }

        if (adPlayerView != null) {
            adPlayerView.getLifecycleDelegate().start(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }

        if (adPlayerView != null) {
            adPlayerView.getLifecycleDelegate().resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) {
            // Only the controller is paused here; the ad player's lifecycle delegate receives no
            // pause.
            adController.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adController != null) {
            // Stopping the fragment calls skip on the controller.
            adController.skip();
        }
    }

    @Override
    public void onDestroy() {
        if (adController != null) {
            // The controller is completed and then nulled with the ad context, so later callbacks
            // fall into their null branches.
            adController.complete();
            adController = null;
            adContext = null;
        }
        if (adPlayerView != null) {
            adPlayerView.getLifecycleDelegate().release();
        }

        // Posted before super.onDestroy, with the last buffered position rather than the playback
        // position.
        StopEvent event = new StopEvent(lastPosition);
        BusProvider.getBus().post(event);
        super.onDestroy();
    }

    @Override
    public final void refresh() {
        if (adController != null) {
            // Refreshing only resets the controller; content playback is left as is.
            adController.reset();
        }
    }

    // endregion

    // *********************************************************************************************
    // region Listeners
    // *********************************************************************************************

    @OnClick(R.id.textview_more_info)
    public void onAdvertisementMoreInfoButtonClicked(View view) {
        // When the controller reports paused and the button is selected, isReady is called and the
        // button deselected before any click-through opens.
        if (adController != null && adController.isPaused() && buttonPlayPauseAds.isSelected()) {
            adController.isReady();

            // if currently playing
            buttonPlayPauseAds.setSelected(false);
        }

        // The advertisement screen opens only when an ad reported a non-empty click-through URL.
        if (!TextUtils.isEmpty(clickThroughUrl)) {
            startActivity(AdvertisementActivity.createIntent(view.getContext(), clickThroughUrl));
        }
    }

    @OnClick(R.id.button_play_pause_ads)
    public void onAdvertisementPlayPauseButtonClicked() {
        // The button's selected state mirrors isReady's result; without a controller it becomes
        // unselected.
        boolean isPlaying = adController != null && adController.isReady();
        buttonPlayPauseAds.setSelected(isPlaying);
    }

    @Override
    public void onPlayPauseButtonClicked(View view) {
        // While the controller reports paused the main play/pause button resumes ads instead of
        // toggling content.
        if (adController != null && adController.isPaused()) {
            resumeAds();
        } else {
            super.onPlayPauseButtonClicked(view);
        }
    }

    @Override
    public void onStateChanged(PlayerController.State state) {
        // On Finished the completion event is posted with the current position, and if the
        // controller reports an ad playing the view swaps to the ad container.
        if (state == PlayerController.State.Finished) {
            VideoCompletedEvent event = new VideoCompletedEvent(getPlaybackPosition());
            BusProvider.getBus().post(event);
            if (adController != null && adController.isAdPlaying()) {
                hidePlayerSurface();
                stopPlayback();
                showAdContainer();
            }
            if (adContext != null) {
                // The value passed here differs from those used in resumeContent, pauseContent and
                // endPostrolls.
                adContext.setVideoState(4);
            }
        }
        super.onStateChanged(state);
    }

    // endregion

    // *********************************************************************************************
    // region Abstract Methods
    // *********************************************************************************************

    protected abstract void resumePlayback();

    // endregion

    // *********************************************************************************************
    // region Ad Player Wrapper
    // *********************************************************************************************

    @Override
    protected final List<PlayerEventListener> getPlaybackListeners() {
        // The controller is appended so it receives player events alongside the base listeners;
        // the base list must therefore be mutable.
        List<PlayerEventListener> list = super.getPlaybackListeners();
        list.add(adController);
        return list;
    }

    protected long getStartPosition() {
        return resumePosition;
    }

    private long getDurationSeconds() {
        // Recomputed while zero, converting the player's microseconds to seconds, e.g.
        // 5,400,000,000 µs gives 5400 s.
        if (durationSeconds <= 0) {
            durationSeconds = (int) (playerView.getPlayerController().getDurationUs() / 1000000);
        }
        return durationSeconds;
    }

    protected final boolean isNotAdPlaying() {
        return !isAdPlaying();
    }

    protected final boolean isAdPlaying() {
        // False without a controller; otherwise whatever the controller's isPaused returns.
        return adController != null && adController.isPaused();
    }

    private void resumeAds() {
        // Calls isReady and marks the ads play/pause button selected, only while the controller
        // reports paused.
        if (adController != null && adController.isPaused()) {
            adController.isReady();
            buttonPlayPauseAds.setSelected(true);
        }
    }

    // endregion

    // *********************************************************************************************
    // region Player View Methods
    // *********************************************************************************************

    private void showAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
        showAdMetaInfo();
    }

    private void hideAdContainer() {
        // Releasing the ad player before hiding the container keeps an offline ad from running
        // behind the content.
        if (adPlayerView != null) {
            adPlayerView.getPlayerController().releasePlayer();
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

        // Meta info that is not already gone becomes invisible, and every overlay view, including
        // the top and bottom layouts, is gone.
        if (adMetaInfoLayout != null && adMetaInfoLayout.getVisibility() != View.GONE) {
            adMetaInfoLayout.setVisibility(View.INVISIBLE);

            for (View view : adOverlayViews) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void showPlayerSurface() {
        if (playerView != null) {
            playerView.setSurfaceVisibility(true);
        }
    }

    private void hidePlayerSurface() {
        // Needs both the player view and seek bar; the base control views are hidden directly,
        // bypassing the ad-aware getControlViews override.
        if (playerView != null && seekBar != null) {
            hideControls();
            for (View view : super.getControlViews()) {
                view.setVisibility(View.GONE);
            }
            playerView.setSurfaceVisibility(false);
        }
    }

    private void showAdMetaInfo() {
        if (adMetaInfoLayout != null && adMetaInfoLayout.getVisibility() != View.VISIBLE) {
            adMetaInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    // endregion

    // *********************************************************************************************
    // region Fade Animations
    // *********************************************************************************************

    @Override
    public final void hideControls() {
        // On phones during ads the meta info fades out while controls hide and fades back in 500
        // ms later; tablets use the base behaviour.
        if (isAdPlaying() && !isTabletLayout) {
            ViewAnimations.fadeTo(adMetaInfoLayout, 0);
            super.hideControls();
            adMetaInfoLayout.postDelayed(this::fadeInAdMetaInfo, 500);
        } else {
            super.hideControls();
        }
    }

    private void fadeInAdMetaInfo() {
        ViewAnimations.fadeTo(adMetaInfoLayout, 1);
    }

    @Override
    public final void showControlsWithTimeout() {
        if (isAdPlaying() && !isTabletLayout) {
            // The meta info fades out first, then after 250 ms the base controls show and the meta
            // info fades back in.
            ViewAnimations.fadeTo(adMetaInfoLayout, 0);
            adMetaInfoLayout.postDelayed(this::showControlsDelayed, 250);
            adMetaInfoLayout.postDelayed(this::fadeInAdMetaInfoDelayed, 250);
        } else {
            super.showControlsWithTimeout();
        }
    }

    private void showControlsDelayed() {
        super.showControlsWithTimeout();
    }

    private void fadeInAdMetaInfoDelayed() {
        ViewAnimations.fadeTo(adMetaInfoLayout, 1);
    }

    @Override
    public final List<View> getControlViews() {
        if (adController != null && adController.isPaused()) {
            return adOverlayViews;
        } else {
            return super.getControlViews();
        }
    }

    // endregion

    // *********************************************************************************************
    // region Playback Methods
    // *********************************************************************************************

    @Override
    protected final boolean isPlaybackActive() {
        // Content counts as active only when the base says so and the controller is not paused.
        return super.isPlaybackActive() && !adController.isPaused();
    }

    @Override
    protected final boolean isWatchHistoryTrackingEnabled() {
        // Tracking stops during ads or without a seek bar.
        if (isAdPlaying() || seekBar == null) {
            return false;
        }
        // no tracking while the scrubber still has ad breaks
        Scrubber scrubber = seekBar;
        AdBreakTracker tracker = scrubber.adBreakTracker;
        // Ad breaks block tracking when the user scrubs with a selected cue past 0 or the tracker
        // reports an ad available; scrubbing with cue 0 and no ad available leaves tracking on.
        boolean hasAdBreaks = tracker != null
            && ((tracker.scrubbing && tracker.selectedCuePosition > 0) || scrubber.adBreakTracker.isAdAvailable());
        return !hasAdBreaks;
    }

    @Override
    protected final void startPlayback(boolean keepPlaying) {
        // Without an ad the spinner and ad container are removed before content starts; otherwise
        // content is hidden and ads resumed.
        if (isNotAdPlaying()) {
            hideSpinner();
            hideAdContainer();
            super.startPlayback(keepPlaying);
        } else {
            hidePlayerSurface();
            showAdContainer();
            resumeAds();
        }
    }

    @Override
    protected final void pausePlaybackIfPlaying() {
        // While the controller plays an ad, pausing calls isReady on it instead of pausing
        // content.
        if (adController == null || !adController.isPlayingAd()) {
            super.pausePlaybackIfPlaying();
        } else {
            adController.isReady();
        }
    }

    @Override
    public final void onBufferedPosition(long bufferedPosition) {
        super.onBufferedPosition(bufferedPosition);
        lastPosition = bufferedPosition;
    }

    // endregion

    // *********************************************************************************************
    // region Ad Callbacks
    // *********************************************************************************************

    @Override
    protected final void onFirstPlayback() {
        super.onFirstPlayback();

        // The content duration is published to the tracker before ads are requested.
        MainTracker.getInstance().contentDurationSeconds = getDurationSeconds();

        final List<Integer> cuePoints = videoObject.getCuePoints();
        final String freeWheelId = videoObject.getFreeWheelId();
        // A null or empty FreeWheel id skips ads entirely; otherwise the content surface is hidden
        // and ads requested with duration, cue points and resume position.
        if (freeWheelId == null || TextUtils.isEmpty(freeWheelId)) {
            resumeContent();
        } else {
            hidePlayerSurface();
            showAdContainer();
            if (adController == null) {
                // Without a controller the ad container stays shown and no request is made.
                return;
            }
            adController.requestAds((int) getDurationSeconds(), cuePoints, getStartPosition());
        }
    }

    protected abstract void stopPlayback();

    @Override
    public final FrameLayout getVideoDisplayBase() {
        return adContainer;
    }

    @Override
    public final Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public final void resumeContent() {
        hideAdContainer();
        showPlayerSurface();

        // Content preparation only runs when the player controller's isPlaying() returns false. The
        // PlayEvent below is posted either way.
        if (playerView != null && !playerView.getPlayerController().isPlaying()) {
            // Controls and spinner are hidden before the subclass resumes content playback.
            hideControls();
            hideSpinner();
            resumePlayback();
        }
        // Carries the initial resume position, not the current playback position.
        PlayEvent playEvent = new PlayEvent(resumePosition);
        BusProvider.getBus().post(playEvent);

        if (adContext != null) {
            adContext.setVideoState(1);
        }
    }

    @Override
    public final void pauseContent() {
        // The content surface is hidden and the ad container shown before content stops, so the ad
        // owns the screen.
        hidePlayerSurface();
        showAdContainer();
        stopPlayback();
        if (adContext != null) {
            adContext.setVideoState(2);
        }
    }

    @Override
    public final void endAdBreak() {
        // The event carries the content position at which the break ended and is posted before
        // content resumes.
        ResumeAfterSlotEvent event = new ResumeAfterSlotEvent(getPlaybackPosition());
        BusProvider.getBus().post(event);
        resumeContent();

        if (adContext != null) {
            // resumeContent already sets this state when the ad context exists; it is set again
            // here.
            adContext.setVideoState(1);
        }
    }

    @Override
    public final void endPostrolls() {
        // After postrolls content is stopped, not resumed, and a finished event is posted.
        stopPlayback();

        FinishedEvent event = new FinishedEvent();
        BusProvider.getBus().post(event);

        if (adContext != null) {
            adContext.setVideoState(3);
        }
    }

    @Override
    public final boolean isLive() {
        long now = TimeUtils.serverTimeMillis();
        long broadcastStart = videoObject.getBroadcastDate();
        long broadcastEnd = videoObject.getBroadcastEndDate();
        // Both ends are inclusive against server time, e.g. start 1000, end 2000, now 2000 gives
        // true.
        return now >= broadcastStart && now <= broadcastEnd;
    }

    @Override
    public final void onAdsReady() {
        // Content playback is stopped once the controller reports ads ready.
        stopPlayback();
    }

    @Override
    public final void setAdBreakTracker(AdBreakTracker adBreakTracker) {
        if (seekBar != null) {
            // The seek bar uses the tracker for cue point markers; nothing happens without a seek
            // bar.
            seekBar.setCuePointLocations(adBreakTracker);
        }
    }

    @Override
    public final void onRequestFailed() {
        // A failed ad request falls back to content.
        resumeContent();
    }

    @Override
    public final void startAdBreak() {
        // Controls are disabled and the spinner shown until the ad itself begins.
        disableControls();
        showSpinner();
    }

    @Override
    public final void onAdBreakStart() {
        // During a break the title, dropdown and touch area stop taking clicks and the dropdown is
        // dimmed to half; onAdBreakEnd reverses each step.
        seekBar.setIsAdPlaying(true);

        textViewTitle.setClickable(false);
        imageViewDropdown.setClickable(false);
        viewTouchArea.setClickable(false);
        imageViewDropdown.setAlpha(0.5f);
    }

    @Override
    public final void onAdBreakEnd() {
        seekBar.setIsAdPlaying(false);

        textViewTitle.setClickable(true);
        imageViewDropdown.setClickable(true);
        viewTouchArea.setClickable(true);
        imageViewDropdown.setAlpha(1f);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_fw_vod_player;
    }

    @Override
    public final void onMidrollReached(double durationInSeconds) {
        // Seconds become milliseconds, truncated, e.g. 30.5 s gives 30500.
        adDurationMs = (int) (durationInSeconds * 1000);
    }

    @Override
    public final void onAdProgress(double remainingInSeconds) {
        if (textViewAdRemaining != null) {
            showAdMetaInfo();
            // The remaining seconds are truncated to whole seconds for the label.
            String adRemaining = getString(R.string.ad_remaining) + PlayerController.formatTime((int) remainingInSeconds);
            textViewAdRemaining.setText(adRemaining);

            // Percentage of the midroll still remaining, e.g. 15 s left of 30000 ms gives 15000 /
            // 30000 * 100 = 50; with adDurationMs at 0 the double division yields infinity, which
            // the int cast turns into Integer.MAX_VALUE.
            seekBar.setAdProgress((int) (remainingInSeconds * 1000 / (double) adDurationMs * 100));
        }
    }

    @Override
    public final void onAdError(String clickUrl) {
        if (textViewBullet != null) {
            // The URL is kept for the more-info click; bullet and more-info appear only when it is
            // non-empty.
            clickThroughUrl = clickUrl;
            final int visibility = TextUtils.isEmpty(clickThroughUrl) ? View.INVISIBLE : View.VISIBLE;
            textViewBullet.setVisibility(visibility);
            textViewMoreInfo.setVisibility(visibility);
        }
    }

    @Override
    public final void onAdComplete() {
        if (buttonPlayPauseAds != null) {
            // The ads button is marked selected again and controls hide after 500 ms.
            buttonPlayPauseAds.setSelected(true);
            hideControlsAfter(500);
        }
    }

    @Override
    public final void setAdTag(final String programOid) {
        // Look up the downloaded ad and play its url
        getDownloadManager().findDownload(programOid)
            .subscribe(new RxLoggingObserver<Download>() {
                @Override
                public final void onNext(Download download) {
                    if (!TextUtils.isEmpty(download.getUrl())) {
                        // Whatever the ad player holds is stopped (its controller kept) before the
                        // downloaded ad's config is loaded.
                        adPlayerView.getPlayerController().releasePlayer();
                        PlayerConfig.Builder builder = new PlayerConfig.Builder(download.getUrl());
                        // The downloaded ad starts from 0 and plays as soon as it is opened.
                        builder.positionToPlay = 0L;
                        builder.startPlaying = true;
                        PlayerConfig config = builder.build();
                        adPlayerView.getPlayerController().open(config);
                        return;
                    }
                    onRequestFailed();
                }

                @Override
                public final void onError(Throwable e) {
                    onRequestFailed();
                }
            });
    }

    @Override
    public final PlayerView getPlayerView() {
        return adPlayerView;
    }

    @Override
    public CastContent getAutoCastContent() {
        // The video object is cast to VideoItem for its id, so any other T throws
        // ClassCastException here.
        return CastContent.newVodBuilder(((VideoItem) videoObject).getId(), videoObject.getProgramName()).build();
    }

// endregion
}
