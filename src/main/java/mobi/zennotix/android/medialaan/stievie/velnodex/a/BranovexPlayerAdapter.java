/*
 * Turns player state callbacks into PlayerState events on playerStateEvents, so listeners see
 * buffering transitions, play and pause, plus periodic playhead updates. onStateChanged compares
 * each new state with the stored previous one, emits the matching events, then starts or stops a
 * Timer that polls the player position every 200 ms while playing. Positions sent with state
 * events come from the last buffered position, while timer updates read the current position from
 * player, which must be assigned for those updates to appear.
 */
package mobi.zennotix.android.medialaan.stievie.velnodex.a;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;
import com.velnodex.hls.TimedMetadata;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.event.EventSourceImpl;

import java.util.Timer;
import java.util.TimerTask;

import mobi.zennotix.android.medialaan.stievie.log.Logger;

/**
 * Adapts player callbacks to Velnodex PlayerState events: buffering start and end, play, pause, and
 * a playhead update every 200 ms while playing.
 */
public final class BranovexPlayerAdapter implements PlayerEventListener {
    /**
     * Listeners registered here get every event this adapter produces; timer ticks are delivered
     * on the Timer's own background thread, not the thread that called onStateChanged.
     */
    public final EventSourceImpl<PlayerState> playerStateEvents;
    private final EventSourceImpl<TimedMetadata> timedMetadataEvents;
    /**
     * Assigned from outside; while it is null, timer ticks send nothing.
     */
    public PlayerController player;
    /**
     * Last value from onBufferedPosition; it is cast to int when attached to state events.
     */
    private long playheadMillis;
    private Timer playheadTimer;
    /**
     * Previous state, needed to detect entering and leaving Buffering; it is null before the first
     * callback, so a first non-buffering state sends no BUFFERING_END.
     */
    private PlayerController.State playbackState;

    public BranovexPlayerAdapter() {
        playerStateEvents = new EventSourceImpl<>();
        timedMetadataEvents = new EventSourceImpl<>();
    }

    @Override
    public final void onStateChanged(PlayerController.State state) {
        if (state == PlayerController.State.Buffering && playbackState != PlayerController.State.Buffering) {
            playerStateEvents.notify(new PlayerState(PlaybackState.BUFFERING_START, (int) playheadMillis, false));
        } else if (state != PlayerController.State.Buffering && playbackState == PlayerController.State.Buffering) {
            playerStateEvents.notify(new PlayerState(PlaybackState.BUFFERING_END, (int) playheadMillis, false));
        }

        if (state == PlayerController.State.Playing) {
            playerStateEvents.notify(new PlayerState(PlaybackState.PLAYING, (int) playheadMillis, false));
        } else if (state == PlayerController.State.Pausing) {
            playerStateEvents.notify(new PlayerState(PlaybackState.PAUSED, (int) playheadMillis, false));
        }

        this.playbackState = state;

        // Every Playing callback restarts the timer and any other state stops it;
        // addPlayheadObserver cancels the old timer first, so repeated Playing callbacks never
        // leave two timers running.
        if (state == PlayerController.State.Playing) {
            addPlayheadObserver();
        } else {
            removePlayheadObserver();
        }
    }

    private void addPlayheadObserver() {
        Logger.verbose("BranovexPlayerAdapter", "addPlayheadObserver - called");
        removePlayheadObserver();
        playheadTimer = new Timer();
        // Reports the playhead every 200 ms while playing
        playheadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (player != null) {
                    // getPositionUs is in microseconds, so dividing by 1000 gives milliseconds,
                    // e.g. 12,345,000 becomes 12345.
                    int millis = (int) (player.getPositionUs() / 1000L);
                    playerStateEvents.notify(new PlayerState(PlaybackState.PLAYHEAD_UPDATE, millis, false));
                }
            }
        }, 0, 200);
    }

    private void removePlayheadObserver() {
        Logger.verbose("BranovexPlayerAdapter", "removePlayheadObserver - called");
        if(playheadTimer != null) {
            playheadTimer.cancel();
            playheadTimer = null;
        }
    }

    @Override
    public final void onPositionChanged(long position) {
    }

    @Override
    public final void onBufferedPosition(long position) {
        playheadMillis = position;
    }

    @Override
    public final void onLivePosition(long position) {
    }

    @Override
    public final void onRangeChanged(long start, long end) {
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    @Override
    public final void onError2(com.branovex.android.player.error.PlayerException e) {
    }
}
