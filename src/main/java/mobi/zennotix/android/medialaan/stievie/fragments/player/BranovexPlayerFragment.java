package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.error.PlayerException;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.player.listeners.SeekListener;
import mobi.zennotix.android.medialaan.stievie.player.views.Forward;
import mobi.zennotix.android.medialaan.stievie.player.views.Rewind;
import mobi.zennotix.android.medialaan.stievie.ui.DimensionUtils;
import mobi.zennotix.android.medialaan.stievie.ui.DisplayUtils;
import mobi.zennotix.android.medialaan.stievie.views.Spinner;
import mobi.zennotix.android.medialaan.stievie.views.videoview.ProgressScrubber;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import mobi.zennotix.android.medialaan.stievie.views.videoview.SelectedStateListener;
import mobi.zennotix.android.medialaan.stievie.views.videoview.WideScreenFrameLayout;

/**
 * Class that manages the branovex player lifecycle and exposes essential functionality to
 * deriving classes.
 */
public abstract class BranovexPlayerFragment extends BaseCastFragment implements PlayerEventListener, SeekListener {

    @BindView(R.id.rootview_player)
    View rootView;
    @BindView(R.id.player_layout)
    WideScreenFrameLayout playerLayout;
    @BindView(R.id.player_container_top)
    View topLayout;
    @BindView(R.id.player_container_bottom)
    View bottomLayout;
    @BindView(R.id.imageview_overlay)
    ImageView imageViewOverlay;
    @BindView(R.id.imageview_player_control)
    ImageView playerControlsOverlay;
    @BindView(R.id.player_view)
    public PlayerView playerView;
    @BindView(R.id.button_play_pause)
    ImageView buttonPlayPause;
    @BindView(R.id.button_rewind)
    Rewind buttonRewind;
    @BindView(R.id.button_forward)
    Forward buttonForward;
    @BindView(R.id.textview_time_current)
    @Nullable
    TextView textViewCurrentTime;
    @BindView(R.id.textview_time_remaining)
    @Nullable
    TextView textViewRemainingTime;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.seekbar)
    Scrubber seekBar;
    /**
     * Flag to indicate that playback has started for the first time
     */
    private boolean startupHandled = false;

    private final List<View> controlViews = new ArrayList<>();
    boolean controlsVisible;
    protected boolean controlsLocked;

    /**
     * The listener that will listen to the callbacks of this fragment
     */
    private BranovexPlayerListener callbackListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity takes precedence over the parent fragment; if neither implements the
        // interface the listener stays null, and every use checks for that.
        if (getActivity() instanceof BranovexPlayerListener) {
            callbackListener = (BranovexPlayerListener) getActivity();
        } else if (getParentFragment() instanceof BranovexPlayerListener) {
            callbackListener = (BranovexPlayerListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), container, false);
        // Binding must run before the list is filled, because the fields are null until then.
        bindView(view);

        // The list is emptied in onDestroyView(), so a recreated view does not collect duplicate
        // entries.
        controlViews.add(buttonPlayPause);
        controlViews.add(buttonRewind);
        controlViews.add(buttonForward);
        controlViews.add(topLayout);
        controlViews.add(bottomLayout);
        controlViews.add(imageViewOverlay);
        controlViews.add(playerControlsOverlay);

        buttonRewind.setSeekListener(this);
        buttonForward.setSeekListener(this);

        playerView.setSurfaceType(0);
        buttonPlayPause.setSelected(true);

        if (this.textViewCurrentTime != null) {
            seekBar.setCurrentTimeTextView(this.textViewCurrentTime);
        }

        seekBar.addScrubberListener(scrubListener);

        // Init player status
        disableControls();

        // Retrieve extras
        // Check if we should translate the ui, according to the android systembars
        boolean translucentUi = getArguments() != null && getArguments().getBoolean("translucent_system_ui");

        // Adjust player's gui to system ui
        if (translucentUi) {
            // The top bar always moves down by the status bar height. On phones the navigation bar
            // sits on the side, so its width is added to the right padding of both bars; on
            // tablets its height is added to the bottom bar instead. Example: a phone with a 126
            // px wide bar gets right padding +126 and no extra bottom padding.
            final int topPadding = DimensionUtils.getStatusBarHeight(view.getContext());
            final Point displaySize = DisplayUtils.getNavigationBarSize(view.getContext());
            final boolean isTablet = view.getResources().getBoolean(R.bool.tablet_layout);

            topLayout.setPadding(topLayout.getPaddingLeft(),
                    topLayout.getPaddingTop() + topPadding,
                    topLayout.getPaddingRight() + (isTablet ? 0 : displaySize.x),
                    topLayout.getPaddingBottom());

            bottomLayout.setPadding(bottomLayout.getPaddingLeft(),
                    bottomLayout.getPaddingTop(),
                    bottomLayout.getPaddingRight() + (isTablet ? 0 : displaySize.x),
                    bottomLayout.getPaddingBottom() + (isTablet ? displaySize.y : 0));
        }

        return view;
    }

    /**
     * Should be implemented by inheriting classes
     *
     * @return the layout resource of the layout to inflate
     */
    protected abstract int getLayoutResId();

    @Override
    public void onStart() {
        super.onStart();
        if (playerView != null) {
            // playerView is null until the layout has been bound, hence the null checks in the
            // lifecycle callbacks.
            playerView.getLifecycleDelegate().start(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.getLifecycleDelegate().resume();
        }
    }

    @Override
    public void onDestroyView() {
        // The player delegate is notified before the base class tears the view down.
        if (playerView != null) {
            playerView.getLifecycleDelegate().release();
        }
        controlViews.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach are skipped by the null checks.
        callbackListener = null;
    }

    @Override
    public void onStateChanged(PlayerController.State state) {
        Logger.verbose(this.getClass().getSimpleName(), "State " + state.name());

        // Playback has started
        if (state == PlayerController.State.Playing) {
            // Runs on every Playing state, so controls re-enable and the spinner hides again after
            // each rebuffer.
            enableControls();
            hideSpinner();
        }
        // startupHandled is never reset, so onFirstPlayback() runs at most once per fragment
        // instance. It is set after the call, so the hook runs before the flag changes.
        if (shouldShowOnState(state) && !startupHandled) {
            onFirstPlayback();
            startupHandled = true;
        }
    }

    /**
     * Called the first time {@link #shouldShowOnState} returns true on a state change.
     * Use this to hook functionality that should only run once when the player starts
     */
    protected abstract void onFirstPlayback();

    /**
     * Indicates whether playback is ready to handle
     *
     * @param state the state of the playback
     * @return {@code true} when playback progress is valid
     */
    protected abstract boolean shouldShowOnState(PlayerController.State state);

    @SuppressWarnings("WeakerAccess")
    protected ProgressScrubber createScrubberPlayerBinding(Scrubber scrubber, PlayerController playerController) {
        return new ProgressScrubber(scrubber, playerController);
    }

    /**
     * Prepare playback with a certain video url and starting position. Use this method to prepare
     * vod / catchup streams
     *
     * @param assetURL             the url of the vod / catchup stream
     * @param startPosition        the position to start playback from
     * @param startPlaying         true if playback should start as soon as the player is ready
     */
    protected final void startPlayback(final String assetURL, final long startPosition, final boolean startPlaying) {
        // Listeners are attached synchronously, before the config arrives through the
        // subscription, so they see the very first state changes.
        for (PlayerEventListener listener : getPlaybackListeners()) {
            playerView.getPlayerController().addPlayerListener(listener);
        }

        registerSubscription(createPlayerConfigObservable(assetURL, startPosition, startPlaying)
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver() {
                    @Override
                    public void onNext(Object result) {
                        final PlayerConfig playerConfig = (PlayerConfig) result;
                        playerView.getPlayerController().open(playerConfig);
                    }
                }));
        Logger.info("BranovexPlayerFragment", "ExoPlayer is started with the Qualcomm fix " + PlayerSDK.skipFallback);
    }

    /**
     * Create the observable to asynchronously return the {@link PlayerConfig}.
     * Can be overridden in subclasses to add any required extras.
     *
     * @param assetURL             the source url of the video
     * @param startPosition        the starting position of playback
     * @param startPlaying         whether playback should start as soon as the player is ready
     * @return an observable that emits a {@link PlayerConfig}
     */
    protected rx.Observable<PlayerConfig> createPlayerConfigObservable(final String assetURL, final long startPosition,
                                                                final boolean startPlaying) {
        final PlayerConfig.Builder playerConfigBuilder = new PlayerConfig.Builder(assetURL);
        playerConfigBuilder.positionToPlay = startPosition;
        playerConfigBuilder.startPlaying = startPlaying;

        return rx.Observable.just(playerConfigBuilder.build());
    }

    /**
     * @return a list of player listeners that needs to be hooked to the playback
     */
    protected List<PlayerEventListener> getPlaybackListeners() {
        // This fragment must stay in the list; otherwise state callbacks never reach the state
        // handler and controls stay locked. Overrides should extend this list rather than replace
        // it.
        final List<PlayerEventListener> playerEventListeners = new ArrayList<>();
        playerEventListeners.add(this);
        playerEventListeners.add(new SelectedStateListener(buttonPlayPause, playerView.getPlayerController()));
        playerEventListeners.add(createScrubberPlayerBinding(seekBar, playerView.getPlayerController()));
        return playerEventListeners;
    }

    @Override
    public void onBufferedPosition(final long bufferedPosition) {
        // Don't update remaining time when no textview is present
        if (textViewRemainingTime != null) {
            // Both divisions truncate before the subtraction and the result is cut to int.
            // Example: getDurationUs() = 120,000,000 and bufferedPosition = 30,000 give 120 − 30 = 90
            // for formatTime.
            // With no player view the text is emptied.
            final String timeString = playerView == null ? "" :
                    PlayerController.formatTime((int) ((playerView.getPlayerController().getDurationUs() / 1000000 - bufferedPosition / 1000)));
            textViewRemainingTime.setText(timeString);
        }
    }

    @OnClick(R.id.player_layout)
    public void onPlayerLayoutClicked(final View view) {
        // Tapping the video toggles the controls; showing them also schedules the 7 s auto-hide.
        if (controlsVisible) {
            hideControls();
        } else {
            showControlsWithTimeout();
        }
    }

    @OnClick(R.id.button_play_pause)
    public void onPlayPauseButtonClicked(final View view) {
        // One branch shows the controls with the auto-hide timer, the other hides them
        // after 500 ms.
        if (playerView.getPlayerController().isPlaying()) {
            playerView.getPlayerController().pause();
            showControlsWithTimeout();
        } else {
            playerView.getPlayerController().play();
            hideControlsAfter(500);
        }
    }

    @Override
    public final void onVideoSizeChanged(final int videoWidth, final int videoHeight, final float pixelWidthHeightRatio) {
        // Nothing to do
    }

    @Override
    public final void onError2(final PlayerException e) {
        switch (e.severity) {
            // Info and warning severities are only logged; errors and unknown values are logged as
            // errors, but only errors are forwarded.
            case PlayerException.SEVERITY_INFO:
                Logger.info("BranovexPlayerException", e.toString());
                break;
            case PlayerException.SEVERITY_WARN:
                Logger.warning("BranovexPlayerException", e.toString());
                break;
            case PlayerException.SEVERITY_ERROR:
                Logger.errorWithThrowable("BranovexPlayerException", e.toString(), e.getCause());
                break;
            default:
                Logger.errorWithThrowable("BranovexPlayerException", e.toString(), e.getCause());
                break;
        }

        if (e.severity == PlayerException.SEVERITY_ERROR && callbackListener != null && playerView != null) {
            // Posting to the view runs the listener on the UI thread, after the current callback
            // returns.
            playerView.post(() -> notifyPlayerError(e));
        }
    }

    private void notifyPlayerError(final PlayerException e) {
        if (callbackListener != null) {
            callbackListener.onPlayerError(this, e, playerView);
        }
    }

    public final void showControls(final boolean autoHide) {
        // Don't do anything when controls are locked or a show/hide animation is still running
        if (controlsLocked || handler.hasMessages(SHOW_CONTROLS_ANIMATION)) {
            return;
        }

        // Cancels any pending hide, so showing again restarts the auto-hide delay.
        handler.removeCallbacksAndMessages(null);

        if (!controlsVisible) {
            // Show all gui controls
            for (final View view : getControlViews()) {
                // Only views that are GONE are animated in; views already showing or merely
                // INVISIBLE are left as they are.
                if (!isViewHidden(view)) {
                    continue;
                }

                // Restores the alpha saved by the last hide. A saved 0 becomes 1, otherwise a view
                // hidden mid-fade would fade in to nothing.
                float alpha = view.getTag(R.id.tag_alpha) != null ? ((float) view.getTag(R.id.tag_alpha)) : 1f;

                if (alpha == 0f) {
                    alpha = 1f;
                }
                view.animate()
                        .withLayer()
                        .alpha(alpha)
                        .setDuration(500)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animator) {
                                // Made visible at animation start so the fade-in is actually seen.
                                view.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();
            }
            if (callbackListener != null) {
                callbackListener.onControlsVisibilityChanged(this, true);
            }
        }

        // Shows and hides are ignored while this marker is queued; its 500 ms matches the
        // animation duration.
        handler.sendEmptyMessageDelayed(SHOW_CONTROLS_ANIMATION, 500); // Marks the animation as running for its duration
        if (autoHide) {
            handler.sendEmptyMessageDelayed(HIDE_CONTROLS_MESSAGE, 7000);
        }

        // Set even when already visible, because the call still reset the timers.
        controlsVisible = true;
    }

    public void showControlsWithTimeout() {
        showControls(true);
    }

    /**
     * Determine whether the given view is hidden
     *
     * @param view the view object to check it's visibility
     * @return true if the view is hidden from view
     */
    public boolean isViewHidden(final View view) {
        // Only GONE counts as hidden, the state the hide animation leaves views in.
        return view.getVisibility() == View.GONE;
    }

    public void hideControls() {
        hideControlsAfter(0);
    }

    public final void hideControlsAfter(final long time) {
        // Hide all controls after an delay
        if (time > 0) {
            // A delayed hide also clears the animation marker and any earlier timer; the handler
            // later calls hideControls() with no delay.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(HIDE_CONTROLS_MESSAGE, time);
            return;
        }

        // Don't do anything when a show/hide animation is still running
        if (handler.hasMessages(SHOW_CONTROLS_ANIMATION)) {
            return;
        }

        handler.removeCallbacksAndMessages(null);

        if (controlsVisible) {
            // Hide all gui controls
            for (final View view : getControlViews()) {
                // The current alpha is saved before fading, so a view at 0.6 comes back at 0.6
                // rather than 1.
                view.setTag(R.id.tag_alpha, view.getAlpha());
                view.animate()
                        .withLayer()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(final Animator animator) {
                                view.setVisibility(View.GONE);
                            }
                        })
                        .start();
            }

            // Marks the animation as running for its duration
            handler.sendEmptyMessageDelayed(SHOW_CONTROLS_ANIMATION, 500);
            // The listener hears about the change only when the controls were actually visible.
            if (callbackListener != null) {
                callbackListener.onControlsVisibilityChanged(this, false);
            }
        }

        controlsVisible = false;
    }

    @Override
    public final void onRewind() {
        if (playerView != null) {
            // Moves back by 10,000,000 in the controller's position units. Example: 25,000,000
            // becomes 15,000,000.
            long position = playerView.getPlayerController().getPositionUs() - 10000000;
            playerView.getPlayerController().seekToUs(position);
        }
    }

    @Override
    public final void onForward() {
        if (playerView != null && seekBar != null) {
            // Moves ahead by 30,000,000 but never past getDurationUs(). Example: position
            // 100,000,000 with getDurationUs() = 110,000,000 seeks to 110,000,000.
            long position = playerView.getPlayerController().getPositionUs() + 30000000;
            long duration = playerView.getPlayerController().getDurationUs();
            // Don't let user forward beyond duration
            position = Math.min(position, duration);
            playerView.getPlayerController().seekToUs(position);
        }
    }

    public void onPositionChanged(final long positionUs) {
        // Don't do anything
    }

    public void onRangeChanged(final long minUs, final long maxUs) {
        // Don't do anything
    }

    protected List<View> getControlViews() {
        return controlViews;
    }

    /**
     * Shows the spinner
     */
    protected final void showSpinner() {
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the spinner
     */
    protected final void hideSpinner() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    protected final void enableControls() {
        // While locked, showControls() does nothing, so taps on the video cannot reveal disabled
        // controls.
        controlsLocked = false;
        for (final View view : controlViews) {
            view.setEnabled(true);
        }
    }

    protected final void disableControls() {
        this.controlsLocked = true;
        for (final View view : controlViews) {
            view.setEnabled(false);
        }
    }

    /**
     * Interface definition for a callback to be invoked by {@link BranovexPlayerFragment}
     */
    public interface BranovexPlayerListener {
        /**
         * Called when the player controls of the fragment are shown or hidden
         *
         * @param branovexPlayerFragment The {@link BranovexPlayerFragment} whose controls changed visibility
         * @param isVisible              The new visibility of the controls
         */
        void onControlsVisibilityChanged(final BranovexPlayerFragment branovexPlayerFragment, final boolean isVisible);

        /**
         * Any error on the player will be signaled to this listener
         *
         * @param branovexPlayerFragment The {@link BranovexPlayerFragment} that encountered an error
         * @param e                     The exception that was thrown
         * @param playerView            The player view of the fragment
         */
        void onPlayerError(final BranovexPlayerFragment branovexPlayerFragment, final PlayerException e, final PlayerView playerView);
    }

    //
    // HANDLER for delay GUI changes
    //

    /**
     * Use this to hide the controls after a delay
     */
    private static final int HIDE_CONTROLS_MESSAGE = 0;

    /**
     * Use this to show the controls
     */
    private static final int SHOW_CONTROLS_MESSAGE = 1;

    /**
     * Use this to signal an animation is in progress, so we don't queue too many animations (especially in case of the popup)
     */
    private static final int SHOW_CONTROLS_ANIMATION = 2;

    /**
     * Messages that arrive after the fragment is gone are dropped by the referent check.
     * SHOW_CONTROLS_ANIMATION has no case here; it acts only as a marker that is tested with
     * hasMessages().
     */
    final WeakHandler<BranovexPlayerFragment> handler = new WeakHandler<BranovexPlayerFragment>(this) {
        @Override
        public void handleMessage(final Message msg) {
            if (!hasReferent()) {
                return;
            }
            switch (msg.what) {
                case HIDE_CONTROLS_MESSAGE:
                    // Checks state again at delivery time, since a hide or show may have run while
                    // the message waited.
                    if (getReferent().controlsVisible) {
                        getReferent().hideControls();
                        removeMessages(HIDE_CONTROLS_MESSAGE);
                    }
                    break;
                case SHOW_CONTROLS_MESSAGE:
                    if (!getReferent().controlsVisible) {
                        getReferent().showControlsWithTimeout();
                        removeMessages(HIDE_CONTROLS_MESSAGE);
                    }
                    break;
            }
        }
    };

    /**
     * The {@link Scrubber.ScrubberListener} used to show the controls while the user scrubs
     */
    private final Scrubber.ScrubberListener scrubListener = new Scrubber.ScrubberListener() {

        @Override
        public void onScrubProgress(final Scrubber scrubber, final int progress) {
            // Do nothing
        }

        @Override
        public void onScrubStart(final Scrubber scrubber) {
            // Scrubbing keeps the controls up, and stopping restarts the full 7 s delay.
            showControls(false);
        }

        @Override
        public void onScrubEnd(final Scrubber scrubber) {
            showControlsWithTimeout();
        }
    };
}
