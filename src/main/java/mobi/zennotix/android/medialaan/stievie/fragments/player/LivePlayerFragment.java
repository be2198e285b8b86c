/*
 * Plays a live broadcast and keeps its scrubber, its seek-to-start button and its host in step
 * with the player. onAttach finds the host callbacks and onCreateView reads the broadcast and the
 * start-over flag from the arguments. onFirstPlayback then seeks and subscribes a stream that
 * joins the scrubber range from onRangeChanged with the broadcast duration, and it passes each
 * result to the LiveScrubber built in createVelnodexScrubberListener. Scrubbing, ad breaks and a
 * tap on the button decide whether the seek-to-start button shows. onDestroyView ends the
 * subscription and drops the scrubber so that the next view starts fresh.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.branovex.android.player.AbrConfiguration;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.velnodex.android.hls.analytic.advert.AdBreak;

import rx.Observable;
import rx.Observer;
import rx.subjects.BehaviorSubject;
import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.views.videoview.LiveScrubber;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import mobi.zennotix.android.medialaan.stievie.velnodex.b.AdAwareSeekController;

public class LivePlayerFragment extends VelnodexPlaybackFragment<EpgBroadcast> implements Scrubber.ScrubberListener {

    @BindView(R.id.textview_seek_to_start)
    TextView textViewSeekToStart;

    @BindView(R.id.textview_live)
    TextView textViewLive;

    /**
     * Last state seen by onStateChanged; it starts null, so the first Playing state always reaches
     * the host.
     */
    private PlayerController.State playerState;
    private long position = 0;
    private EpgBroadcast broadcast;
    private PlayerCallbacks listener;
    private boolean isTablet;
    /**
     * Set lazily in createVelnodexScrubberListener and cleared in onDestroyView, so each new view
     * gets a scrubber bound to its own views.
     */
    private LiveScrubber advertController;
    /**
     * Cleared for good once the user taps the button, so later scrub ends and ad break ends no
     * longer bring the button back.
     */
    private boolean seekToStartEnabled = true;

    private Subscription playbackSubscription;

    /**
     * Seeded with (0, 0) so that combineLatest can emit as soon as the duration arrives; that
     * first range resolves to the duration.
     */
    private final BehaviorSubject<androidx.core.util.Pair<Long, Long>> positionSubject = BehaviorSubject.create(new androidx.core.util.Pair<>(0L, 0L));

    /**
     * Each resolved position is kept and passed on as the scrubber's duration, but only once
     * createVelnodexScrubberListener has built the scrubber; before that only position is updated.
     */
    private final Observer<Long> positionObserver = new RxLoggingObserver<Long>() {
        @Override
        public void onNext(Long newPosition) {
            position = newPosition;
            if (advertController != null) {
                advertController.setDuration(newPosition);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment wins over the activity; if neither implements the callbacks, listener
        // stays null and onStateChanged reports nothing.
        if (getParentFragment() instanceof PlayerCallbacks) {
            listener = (PlayerCallbacks) getParentFragment();
        } else if (getActivity() instanceof PlayerCallbacks) {
            listener = (PlayerCallbacks) getActivity();
        }

        isTablet = getResources().getBoolean(R.bool.tablet_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // Without this argument broadcast stays null and onFirstPlayback subscribes no duration
        // stream.
        if (args != null && args.containsKey("video_object")) {
            broadcast = (EpgBroadcast) args.getParcelable("video_object");
        }

        final boolean fromStart = isStartOver();
        // In start-over mode the button is hidden, since onFirstPlayback already seeks to the
        // start.
        this.textViewSeekToStart.setVisibility(fromStart ? View.GONE : View.VISIBLE);

        if (seekBar != null)
            seekBar.addScrubberListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        // The field is copied and then nulled, so a repeated call does not unsubscribe the same
        // subscription twice.
        Subscription playbackSubscription = this.playbackSubscription;
        if (playbackSubscription != null) {
            playbackSubscription.unsubscribe();
            this.playbackSubscription = null;
        }
        if (seekBar != null) {
            seekBar.removeScrubberListener(this);
        }
        // Dropped so that createVelnodexScrubberListener builds a new LiveScrubber around the next
        // view's seekBar and textViewLive.
        advertController = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, state changes no longer reach the old host.
        listener = null;
    }

    @Override
    protected final boolean shouldShowOnState(PlayerController.State state) {
        return state == PlayerController.State.Buffering;
    }

    @Override
    protected final void onFirstPlayback() {
        super.onFirstPlayback();

        final boolean startOver = isStartOver();
        // A saved position beats start-over and is multiplied by 1000 for seekToUs, so 90000
        // becomes 90000000; a missing or zero position falls through to the start-over check.
        if (getArguments() != null && getArguments().getLong("position", 0) > 0) {
            playerView.getPlayerController().seekToUs(getArguments().getLong("position", 0) * 1000);
        } else if (startOver) {
            seekToStart();
        }

        EpgBroadcast broadcast = this.broadcast;
        if (broadcast != null) {

            // The duration is emitted once, and combineLatest keeps reusing it for every later
            // range.
            Observable<Long> durationObservable = Observable.just(Long.valueOf(broadcast.getDuration()));

            // distinctUntilChanged stops repeated setDuration calls when several ranges resolve to
            // the same value, for example every range shorter than the duration.
            playbackSubscription = Observable.combineLatest(positionSubject, durationObservable, LivePlayerFragment::resolvePosition).distinctUntilChanged().compose(new LogoutAction<>()).subscribe(positionObserver);
        }
    }

    /**
     * Gives the larger of the broadcast duration and scrub.second - scrub.first, falling back to
     * whichever is present. For scrub.first 5000, scrub.second 65000 and duration 3600000 the result
     * is 3600000; for scrub.first 0 and scrub.second 4000000 it is 4000000. The zero pair
     * positionSubject starts with yields the duration.
     */
    private static Long resolvePosition(androidx.core.util.Pair<Long, Long> scrub, Long duration) {
        Long newPosition;
        if (scrub == null) {
            // no range available so use the duration
            newPosition = duration;
        } else if (duration == null) {
            // if no duration available, use start relative to maximum
            newPosition = scrub.second - scrub.first;
        } else {
            // if both are available, use maximum value of the two
            newPosition = Math.max(duration, scrub.second - scrub.first);
        }
        return newPosition;
    }

    @Override
    protected final Observable<PlayerConfig> createPlayerConfigObservable(String url, long startPosition, boolean startPlaying) {

        boolean startOver = isStartOver();
        PlayerConfig.Builder builder = new PlayerConfig.Builder(url);
        // Start-over and regular playback use different initial positions; startPlaying is passed
        // through unchanged.
        builder.positionToPlay = startOver ? 1000L : 0L;
        builder.startPlaying = startPlaying;
        builder.contentType = 1;
        builder.abrConfiguration = new AbrConfiguration.Builder().setInitialTrackSelection(-2000).build();
        return Observable.just(builder.build());
    }

    private boolean isStartOver() {
        return getArguments() != null && getArguments().getBoolean("startover", false);
    }

    /**
     * The button is made INVISIBLE rather than GONE, and clearing the flag keeps the scrub and ad
     * callbacks from showing it again.
     */
    @OnClick(R.id.textview_seek_to_start)
    public void onSeekToStartClicked(View view) {
        seekToStart();
        seekToStartEnabled = false;
        view.setVisibility(View.INVISIBLE);
    }

    private void seekToStart() {
        playerView.getPlayerController().seekToUs(0L);
    }

    @Override
    public final void onStateChanged(PlayerController.State state) {
        super.onStateChanged(state);

        // Callbacks fire only on a change of state, so a repeated Playing does not report playback
        // start twice.
        if (listener != null && playerState != state) {
            switch (state) {
                case Playing:
                    listener.onPlaybackStarted();
                    break;
                case Finished:
                    listener.onBroadcastFinished(broadcast);
                    break;
                default:
                    break;
            }
        }

        // Updated even when no listener is set, so a state that was already seen is not reported
        // later.
        playerState = state;
    }

    @Override
    public final void onScrubProgress(Scrubber scrubber, int time) {
        // ignore
    }

    @Override
    public final void onRangeChanged(long offset, long segmentSizeMs) {
        super.onRangeChanged(offset, segmentSizeMs);
        // For example (5000, 65000) resolves to max(duration, 60000) in resolvePosition.
        positionSubject.onNext(new androidx.core.util.Pair<>(offset, segmentSizeMs));
    }

    @Override
    public final void onScrubStart(Scrubber scrubber) {
        // Only on phone layouts: the button fades out while the user scrubs and fades back in on
        // onScrubEnd.
        if (!isTablet && seekToStartEnabled) {
            ViewAnimations.fade(textViewSeekToStart, false);
        }
    }

    @Override
    public final void onScrubEnd(Scrubber scrubber) {
        if (!isTablet && seekToStartEnabled) {
            ViewAnimations.fade(textViewSeekToStart, true);
        }
    }

    @Override
    public boolean enableOfflineMonitoring() {
        return false;
    }

    @Override
    public void onAdvertBreakStart(AdBreak adBreak) {
        super.onAdvertBreakStart(adBreak);
        Activity activity = getActivity();
        if (activity != null) {
            // View changes must run on the UI thread, so the change is posted there; nothing
            // happens once the fragment has no activity.
            activity.runOnUiThread(() -> hideSeekToStart());
        }
    }

    private void hideSeekToStart() {
        // The posted runnable may run after unbinding has cleared the field, hence the null check.
        if (this.textViewSeekToStart != null) {
            this.textViewSeekToStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdvertBreakEnd(AdBreak adBreak) {
        super.onAdvertBreakEnd(adBreak);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> postAdBreakEnd());
        }
    }

    private void postAdBreakEnd() {
        // A button the user has already used stays hidden after the ad.
        if (seekToStartEnabled && this.textViewSeekToStart != null) {
            this.textViewSeekToStart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseCastFragment.CastButtonSupportMode getCastButtonSupportMode() {
        return BaseCastFragment.CastButtonSupportMode.BUTTON_ONLY;
    }

    @Override
    protected final AdAwareSeekController createVelnodexScrubberListener(Scrubber scrubber, PlayerController playerController) {
        // Built once per view and reused; it also receives the durations from positionObserver.
        if (advertController == null) {
            // Built from the fragment's own seekBar, textViewLive and player view controller.
            advertController = new LiveScrubber(seekBar, textViewLive, playerView.getPlayerController());
        }
        return advertController;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_live_player;
    }

    /**
     * Implemented by the parent fragment or the activity, and looked up in onAttach.
     */
    public interface PlayerCallbacks {

        void onBroadcastFinished(EpgBroadcast broadcast);

        void onPlaybackStarted();

    }

}
