/*
 * Runs the ads stored for an offline episode around content playback. requestAds loads the stored
 * ads for the episode, builds an AdBreakTracker and an OfflineAdSlots schedule, and starts
 * prerolls. A listener on the host's player then moves to the next ad as each one finishes: it
 * plays more prerolls, pauses or resumes content around midrolls, and steps through postrolls.
 * While an ad plays, AdScheduleHandler polls every 500 ms and reports the remaining time. One host
 * object serves as ad host, break listener and player host, and message code 1 is the polling
 * message everywhere.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.schedule;

import android.content.Context;
import android.os.Message;

import com.branovex.android.player.PlayerController;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakListener;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakPlayer;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdHost;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdPlayerHost;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdSessionController;
import mobi.zennotix.android.medialaan.stievie.advertising.player.DefaultPlayerListener;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.OfflineAdStore;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;

import tv.freewheel.ad.interfaces.IAdContext;

public final class OfflineAdScheduler implements AdSessionController {

    private final Context context;
    protected final AdHost playerControl;
    final AdScheduleHandler handler;
    /**
     * Latest buffered position from the ad player listener; the polling handler reads it to
     * compute remaining ad time.
     */
    long playheadMs;
    protected AdBreakTracker adTracker;
    /**
     * An OfflineAdSlots with no ads is used until requestAds replaces it with the loaded ads.
     */
    AdBreakPlayer schedule = new OfflineAdSlots();
    private final String episodeId;
    private int maxValue;
    private long durationMs;
    private final AdPlayerHost playerHost;
    final AdBreakListener adBreakListener;

    /**
     * The single argument must implement all three interfaces, and the same object is kept in
     * three fields under different types.
     */
    public <T extends AdHost & AdBreakListener & AdPlayerHost> OfflineAdScheduler(T playerControl, String episodeId) {
        this.context = playerControl.getHostActivity().getApplicationContext();
        this.playerControl = playerControl;
        adBreakListener = playerControl;
        playerHost = playerControl;
        // This listener on the host player's controller drives ad sequencing from player state
        // changes.
        playerHost.getPlayerView().getPlayerController().addPlayerListener(new DefaultPlayerListener() {
            @Override
            public final void onStateChanged(PlayerController.State state) {
                state.name();
                switch (state) {
                    case Playing:
                        // A queued poll means this ad already reported its start, so a repeated
                        // Playing state sends no second midroll or break-start notification.
                        if (handler.hasMessages(1)) {
                            break;
                        }
                        handler.sendEmptyMessage(1);
                        double adDuration = schedule.getCurrentAdDuration();
                        adBreakListener.onMidrollReached(adDuration);
                        adBreakListener.onAdBreakStart();
                        break;
                    case Finished:
                        // The ad is released and pending polls are removed before the next ad is
                        // chosen, so polling restarts only when the next ad reaches Playing.
                        OfflineAd ad = schedule.releaseCurrentAd();
                        handler.removeMessages(1);

                        switch (ad.type) {
                            case PREROLL:
                                // Plays the next preroll, or ends the ad break when none is left.
                                startAdBreakIfReady();
                                break;
                            case MIDROLL:
                                double cuePointValue = ad.cuePoint;
                                // Another midroll at the same cue keeps content paused; when none
                                // is left, content resumes.
                                if (!schedule.playMidrollAt(cuePointValue)) {
                                    playerControl.resumeContent();
                                } else {
                                    playerControl.pauseContent();
                                }
                                break;
                            case POSTROLL:
                                // Starts the next postroll, or calls endPostrolls when none is
                                // left.
                                isAdPlaying();
                                break;
                        }
                        // Sent after every finished ad, whatever its type.
                        adBreakListener.onAdBreakEnd();
                        break;
                }
            }

            @Override
            public final void onBufferedPosition(long positionMs) {
                playheadMs = positionMs;
            }
        });
        handler = new AdScheduleHandler(this);
        this.episodeId = episodeId;
    }

    @Override
    public final void start() {

    }

    @Override
    public final void complete() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @Override
    public final void requestAds(int maxValue, final List<Integer> skippableCuePoints, long durationMs) {
        Logger.verbose("OfflineAdRequester", "ad request for episodeId: " + episodeId + " received");
        this.maxValue = maxValue;
        this.durationMs = durationMs;

        // The episode ID serves as the download ID when looking up stored ads.
        Observable<List<OfflineAd>> retrieveAdsOperation = OfflineAdStore.getInstance().queryByDownloadId(context, episodeId);
        retrieveAdsOperation.compose(new LogoutAction()).subscribe(new RxLoggingObserver<List<OfflineAd>>() {
            @Override
            public final void onNext(List<OfflineAd> offlineAds) {
                Logger.verbose("OfflineAdRequester", "Got " + offlineAds.size() + " ads to show while you enjoy this recorded program.");

                // Each successful response builds a new tracker and schedule and hands the tracker
                // to the host before prerolls start.
                adTracker = new AdBreakTracker(OfflineAdScheduler.this.maxValue, OfflineAdScheduler.this.durationMs);
                schedule = new OfflineAdSlots(playerHost, offlineAds, adTracker, OfflineAdScheduler.this.durationMs);
                playerControl.setAdBreakTracker(adTracker);

                playerControl.onAdsReady();
                startAdBreakIfReady();
            }

            @Override
            public final void onError(Throwable error) {
                Logger.error("OfflineAdRequester", "failed to retrieve ads");
                if (playerControl != null) {
                    playerControl.onRequestFailed();
                }
            }
        });
    }

    private boolean startAdBreakIfReady() {
        // startAdBreak is called whenever a preroll remains, including between consecutive
        // prerolls; when no preroll starts, the break is ended and false is returned.
        if (schedule.hasPrerolls()) {
            playerControl.startAdBreak();
        }
        if (!schedule.playNextPreroll()) {
            playerControl.endAdBreak();
            return false;
        }
        return true;
    }

    @Override
    public final boolean isAdPlaying() {
        // Starts the next postroll and returns true, or notifies endPostrolls and returns false
        // when none is left.
        if (!schedule.playNextPostroll()) {
            playerControl.endPostrolls();
            return false;
        }
        return true;
    }

    @Override
    public final boolean isPaused() {
        // True whenever the schedule holds a current ad, whether it is playing or not.
        return schedule != null && schedule.hasCurrentAd();
    }

    @Override
    public final boolean isPlayingAd() {
        return isPaused() && schedule.isCurrentAdPlaying();
    }

    @Override
    public final void pause() {

    }

    @Override
    public final void resume() {

    }

    @Override
    public final double getPosition() {
        return schedule.getCurrentAdPosition();
    }

    @Override
    public final boolean isReady() {
        // Passes on whatever the schedule's togglePause returns.
        return schedule.togglePause();
    }

    @Override
    public final void reset() {

    }

    @Override
    public final void skip() {

    }

    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelRatio) {

    }

    @Override
    public final void onPositionChanged(long positionMs) {

    }

    @Override
    public final void onRangeChanged(long startMs, long endMs) {

    }

    @Override
    public final void onBufferedPosition(long positionMs) {
        // A scheduled midroll starts only when no ad is current, and content is paused once one
        // starts.
        if (schedule != null && !schedule.hasCurrentAd() && schedule.playScheduledMidroll()) {
            playerControl.pauseContent();
        }
    }

    @Override
    public final void onLivePosition(long value) {

    }

    @Override
    public final void onError2(com.branovex.android.player.error.PlayerException error) {

    }

    @Override
    public final void onStateChanged(PlayerController.State state) {

    }

    @Override
    public final IAdContext getAdContext() {
        // No IAdContext is provided here; callers get null.
        return null;
    }

    // Polls the ad progress every 500 ms while an ad is playing
    static final class AdScheduleHandler extends WeakHandler<OfflineAdScheduler> {

        AdScheduleHandler(final OfflineAdScheduler scheduler) {
            super(scheduler);
        }

        @Override
        public final void handleMessage(final Message msg) {
            // A collected scheduler or any other message code ends handling without rescheduling.
            if (!hasReferent() || msg.what != 1) {
                return;
            }

            if (getReferent().schedule.hasCurrentAd()) {
                if (getReferent().schedule.hasCurrentAd()) {
                    double remainingTime = getReferent().schedule.getRemainingTime(getReferent().playheadMs);
                    getReferent().adBreakListener.onAdProgress(remainingTime);
                }
                // Rescheduling only while an ad is current keeps polling going for the ad's whole
                // run, and polling stops once the schedule has no current ad.
                sendEmptyMessageDelayed(1, 500);
            } else {
                removeMessages(1);
            }
        }
    }
}
