/*
 * Keeps the player's ad overlay in step with ad analytic callbacks. Break start, break end and
 * advert start are posted to the UI thread through textViewAdRemaining. There they toggle the ad
 * info layout, the overlay, the seek bar's ad mode, the clickability of the title and dropdown,
 * and the rewind and forward buttons. A break start also restarts an Rx countdown that writes the
 * remaining time and ad progress on every tick, and an advert start decides whether the more-info
 * link shows. The views are injected by the generated binding class and cleared again through
 * unbinder.
 */
package mobi.zennotix.android.medialaan.stievie.velnodex.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.velnodex.android.hls.analytic.AnalyticEventListener;
import com.velnodex.android.hls.analytic.SessionNonLinearStartOver;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;

import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.activities.AdvertisementActivity;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.AdClickedEvent;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.player.views.Forward;
import mobi.zennotix.android.medialaan.stievie.player.views.Rewind;
import mobi.zennotix.android.medialaan.stievie.ui.playback.CountdownTicker;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;

/**
 * Drives the ad UI from Velnodex analytic callbacks: the countdown and ad progress, the more-info
 * link, and disabling the title, dropdown and skip buttons during a break.
 */
public class VelnodexAdBreakPresenter implements AnalyticEventListener {
    /**
     * Used to build the remaining-time text and to start the click-through activity.
     */
    public Context context;
    public Unbinder unbinder;
    /**
     * Optional; it is told when the user presses the more-info link, after playback has been
     * paused.
     */
    public PlaybackPauseListener pauseListener;
    @BindView(R.id.player_view)
    public PlayerView playerView;
    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.imageview_dropdown)
    ImageView imageViewDropdown;
    @BindView(R.id.view_touch_area)
    View viewTouchArea;
    @BindView(R.id.textview_bullet)
    TextView textViewBullet;
    @BindView(R.id.textview_more_info)
    TextView textViewMoreInfo;
    @BindView(R.id.textview_ad_remaining)
    TextView textViewAdRemaining;
    @BindView(R.id.ad_info_layout)
    ViewGroup adMetaInfoLayout;
    @BindView(R.id.imageview_overlay)
    ImageView imageViewOverlay;
    @BindView(R.id.seekbar)
    Scrubber seekBar;
    @BindView(R.id.button_rewind)
    Rewind buttonRewind;
    @BindView(R.id.button_forward)
    Forward buttonForward;
    /**
     * Source of ad breaks and receiver of click-through reports. It may be null, which makes
     * getCurrentAdBreak return null, but onTimelineUpdateReceived expects it to be set.
     */
    public SessionNonLinearStartOver nonLinearStartOver;
    /**
     * Running countdown, kept so that a new break or unsubscribeAdRemaining can cancel it.
     */
    private Subscription advertSubscription;
    /**
     * URL from the current advert's linear creative, or null; it decides both whether the link is
     * visible and whether a click opens anything.
     */
    private String clickThroughUrl;

    @OnClick(R.id.textview_more_info)
    public void onAdvertisementMoreInfoButtonClicked(View view) {
        // Playback pauses on every click, even when no URL is set and nothing else follows.
        playerView.getPlayerController().pause();
        if (pauseListener != null) {
            pauseListener.onMoreInfoRequested();
        }

        // clickThroughUrl is only assigned when an advert has VideoClicks. An advert without them
        // clears it.
        if (!TextUtils.isEmpty(clickThroughUrl)) {
            if (nonLinearStartOver != null) {
                nonLinearStartOver.onLinearClickThrough();
            }

            Intent intent = AdvertisementActivity.createIntent(view.getContext(), clickThroughUrl);
            context.startActivity(intent);
            // Post an ad click event on the bus
            AdClickedEvent adClickEvent = new AdClickedEvent();
            BusProvider.getBus().post(adClickEvent);
        }
    }

    /**
     * Scans the breaks in list order and returns the first whose range start <= playhead < start +
     * duration, comparing in milliseconds; returns null when none matches.
     */
    public final AdBreak getCurrentAdBreak() {
        if (nonLinearStartOver != null) {
            long playheadMillis = getPlayheadSeconds();

            for (AdBreak adBreak : nonLinearStartOver.getAdBreaks()) {
                long adStart = adBreak.getStartMillis();
                long adStop = adStart + adBreak.getDuration();

                if ((playheadMillis >= adStart) && (playheadMillis < adStop)) {
                    return adBreak;
                }
            }
        }
        return null;
    }

    /**
     * Returns the position in milliseconds (microseconds divided by 1000, truncated), or 0 when no
     * player view is bound.
     */
    public final long getPlayheadSeconds() {
        if (playerView != null) {
            return (long) (playerView.getPlayerController().getPositionUs() / 1000d);
        } else {
            return 0L;
        }
    }

    /**
     * Starts a countdown over the break length in seconds, with a second argument derived from the
     * playhead. For example, start 60000, duration 30000 and playhead 70000 give 30 for the
     * length, (90000 - 70000) / 1000 = 20, and 30 - 20 = 10 as the second argument. Each tick
     * shows the ad_remaining text plus the formatted count and sets the seek bar's ad progress
     * from the tick percent.
     */
    public final void subscribeAdRemaining(AdBreak adBreak) {
        long startMillis = adBreak.getStartMillis();
        long endMillis = startMillis + adBreak.getDuration();
        long adFullDuration = (endMillis - startMillis) / 1000L;
        long adRemaining = adFullDuration - ((endMillis - getPlayheadSeconds()) / 1000L);

        advertSubscription = CountdownTicker.countdown((int) adFullDuration, (int) adRemaining)
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver() {
                    @Override
                    public final void onNext(Object o) {
                        CountdownTicker.Tick tick = (CountdownTicker.Tick) o;
                        String remainingString = context.getString(R.string.ad_remaining) + PlayerController.formatTime(tick.count);
                        textViewAdRemaining.setText(remainingString);
                        seekBar.setAdProgress((int) tick.percent);
                    }
                });

    }

    /**
     * Does nothing when no countdown is running, so it can be called before every subscribe.
     */
    public final void unsubscribeAdRemaining() {
        if (advertSubscription != null) {
            advertSubscription.unsubscribe();
            advertSubscription = null;
        }
    }

    @Override
    public void onAdvertBreakStart(AdBreak adBreak) {
        Logger.verbose("VelnodexAdBreakPresenter", "advert break start");
        // View.post defers the work to the UI thread; after unbind the view is null and the event
        // is dropped.
        if (textViewAdRemaining != null) {
            textViewAdRemaining.post(() -> VelnodexAdBreakPresenter.this.onAdBreakStarted(adBreak));
        }
    }

    private void onAdBreakStarted(AdBreak adBreak) {
        // A null break gets static advertisement text and no countdown.
        if (adBreak != null) {
            unsubscribeAdRemaining();
            subscribeAdRemaining(adBreak);
        } else {
            textViewAdRemaining.setText(R.string.player_advertisement);
        }

        // Show ad information
        if (adMetaInfoLayout != null && adMetaInfoLayout.getVisibility() != View.VISIBLE) {
            adMetaInfoLayout.setVisibility(View.VISIBLE);
            imageViewOverlay.setVisibility(View.VISIBLE);
            imageViewOverlay.setAlpha(1.0f);
        }

        seekBar.setIsAdPlaying(true);

        // Blocks the title, dropdown and touch area during the break, and dims the dropdown to
        // show that it is disabled.
        textViewTitle.setClickable(false);
        imageViewDropdown.setClickable(false);
        viewTouchArea.setClickable(false);

        imageViewDropdown.setAlpha(0.5f);

        // Hide the skip buttons
        buttonForward.setVisibility(View.GONE);
        buttonRewind.setVisibility(View.GONE);
    }

    @Override
    public void onAdvertBreakEnd(AdBreak adBreak) {
        Logger.verbose("VelnodexAdBreakPresenter", "advert break end");
        if (textViewAdRemaining != null) {
            textViewAdRemaining.post(() -> VelnodexAdBreakPresenter.this.onAdBreakEnded());
        }
    }

    /**
     * Does not stop the countdown; that happens at the next break start or through
     * unsubscribeAdRemaining.
     */
    private void onAdBreakEnded() {
        // Hide ad information
        if (adMetaInfoLayout != null && adMetaInfoLayout.getVisibility() != View.GONE) {
            // The layout becomes INVISIBLE rather than GONE, so it keeps its space while the
            // overlay is removed.
            adMetaInfoLayout.setVisibility(View.INVISIBLE);
            imageViewOverlay.setVisibility(View.GONE);
        }

        seekBar.setIsAdPlaying(false);

        textViewTitle.setClickable(true);
        imageViewDropdown.setClickable(true);
        viewTouchArea.setClickable(true);
        imageViewDropdown.setAlpha(1.0f);

        // Show the skip buttons
        buttonForward.setVisibility(View.VISIBLE);
        buttonRewind.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdvertStart(Advert advert) {
        Logger.verbose("VelnodexAdBreakPresenter", "Advert start!");
        if (textViewAdRemaining != null) {
            textViewAdRemaining.post(() -> VelnodexAdBreakPresenter.this.updateClickThrough(advert));
        }
    }

    /**
     * Runs on the UI thread. It resets the URL first, so an advert without VideoClicks never keeps
     * the previous advert's link.
     */
    private void updateClickThrough(Advert advert) {
        // Show the more info link only when the advert has a click-through URL
        clickThroughUrl = null;
        if ((advert != null) && (advert.getLinearCreative() != null) && (advert.getLinearCreative().getVideoClicks() != null)) {
            clickThroughUrl = advert.getLinearCreative().getVideoClicks().getClickThroughUrl();
        }
        int visibility = TextUtils.isEmpty(clickThroughUrl) ? View.GONE : View.VISIBLE;
        textViewBullet.setVisibility(visibility);
        textViewMoreInfo.setVisibility(visibility);
    }

    @Override
    public void onAdvertEnd(Advert advert) {
        Logger.verbose("VelnodexAdBreakPresenter", "Advert end!");
    }

    @Override
    public void onVastReceived(VastPayload vastPayload) {
    }

    @Override
    public void onTimelineUpdateReceived(VmapPayload vmapPayload) {
        Logger.verbose("VelnodexAdBreakPresenter", "Time line update");

        // Logs each break's start, duration and advert count.
        for (AdBreak adBreak : nonLinearStartOver.getAdBreaks()) {
            Logger.verbose("VelnodexAdBreakPresenter", "Start: " + String.valueOf(adBreak.getStartMillis()) + ", duration: " + String.valueOf(adBreak.getDuration()) + ", with ads: " + adBreak.getAdverts().size());
        }
    }

    @Override
    public void onTrackingUrlCalled(Advert advert, String eventType, String url) {
    }

    /**
     * Implemented by the host to react when the more-info link is pressed.
     */
    public interface PlaybackPauseListener {
        void onMoreInfoRequested();
    }
}
