package mobi.zennotix.android.medialaan.stievie.advertising.player;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;

/**
 * PlayerEventListener base whose callbacks change no player or app state, so subclasses override
 * only what they need. onStateChanged and onBufferedPosition are the only non-final callbacks, so
 * they are the two a subclass can replace.
 */
public class DefaultPlayerListener implements PlayerEventListener {

    @Override
    public final void onError2(com.branovex.android.player.error.PlayerException error) {
        new StringBuilder("onError: ").append(error.getMessage());
    }

    /**
     * OfflineAdScheduler's listener overrides this to sequence ads and start progress polling.
     */
    @Override
    public void onStateChanged(PlayerController.State state) {
        new StringBuilder("onStateChanged: ").append(state.name());
    }

    @Override
    public final void onPositionChanged(long positionMs) {
        "onSeekTo: ".concat(String.valueOf(positionMs));
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelRatio) {

    }

    @Override
    public final void onRangeChanged(long startMs, long endMs) {

    }

    @Override
    public void onBufferedPosition(long positionMs) {
        "onPlaybackPositionChanged: ".concat(String.valueOf(positionMs));
    }

    @Override
    public final void onLivePosition(long value) {

    }
}
