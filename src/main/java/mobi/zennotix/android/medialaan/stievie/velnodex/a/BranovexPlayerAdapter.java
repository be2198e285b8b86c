package mobi.zennotix.android.medialaan.stievie.velnodex.a;

import com.branovex.android.player.ak;
import com.branovex.android.player.an;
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
public final class BranovexPlayerAdapter implements an {
    public final EventSourceImpl<PlayerState> playerStateEvents;
    private final EventSourceImpl<TimedMetadata> timedMetadataEvents;
    public ak player;
    private long playheadMillis;
    private Timer playheadTimer;
    private ak.l playbackState;

    public BranovexPlayerAdapter() {
        playerStateEvents = new EventSourceImpl<>();
        timedMetadataEvents = new EventSourceImpl<>();
    }

    @Override
    public final void a(ak.l state) {
        // These checks compare against the previous state, so playbackState must not be updated
        // until both notification blocks have run.
        if (state == ak.l.Buffering && playbackState != ak.l.Buffering) {
            playerStateEvents.notify(new PlayerState(PlaybackState.BUFFERING_START, (int) playheadMillis, false));
        } else if (playbackState == ak.l.Buffering) {
            playerStateEvents.notify(new PlayerState(PlaybackState.BUFFERING_END, (int) playheadMillis, false));
        }

        if (state == ak.l.Playing) {
            playerStateEvents.notify(new PlayerState(PlaybackState.PLAYING, (int) playheadMillis, false));
        } else if (state == ak.l.Pausing) {
            playerStateEvents.notify(new PlayerState(PlaybackState.PAUSED, (int) playheadMillis, false));
        }

        // Stored only after notifying, so the buffering checks above see the state that came
        // before this callback.
        this.playbackState = state;

        // Every state other than Playing stops the timer, so playhead updates are only sent while
        // playing.
        if (state == ak.l.Playing) {
            addPlayheadObserver();
        } else {
            removePlayheadObserver();
        }
    }

    private void addPlayheadObserver() {
        Logger.verbose("BranovexPlayerAdapter", "addPlayheadObserver - called");
        // Cancelling the old timer first keeps at most one Timer alive, even when Playing is
        // reported several times in a row.
        removePlayheadObserver();
        playheadTimer = new Timer();
        // Reports the playhead every 200 ms while playing
        playheadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (player != null) {
                    // Runs on the Timer's own thread, so listeners get playhead updates off the
                    // thread that delivered the state change.
                    int millis = (int) (player.c() / 1000L);
                    playerStateEvents.notify(new PlayerState(PlaybackState.PLAYHEAD_UPDATE, (int) millis, false));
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
    public final void a(long position) {
    }

    @Override
    public final void b(long position) {
        // Only this callback updates playheadMillis, and the state events above report its last
        // value.
        playheadMillis = position;
    }

    @Override
    public final void c(long position) {
    }

    @Override
    public final void a(long start, long end) {
    }

    @Override
    public final void a(int i, int i1, float v) {
    }

    @Override
    public final void a(com.branovex.android.player.a.a_2 e) {
    }
}
