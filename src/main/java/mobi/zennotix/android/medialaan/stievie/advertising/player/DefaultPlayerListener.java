package mobi.zennotix.android.medialaan.stievie.advertising.player;

import com.branovex.android.player.ak;
import com.branovex.android.player.an;

/**
 * Base listener whose callbacks leave no state behind; subclasses override the non-final state and
 * position callbacks as needed.
 */
public class DefaultPlayerListener implements an {

    @Override
    public final void a(com.branovex.android.player.a.a_2 error) {
        new StringBuilder("onError: ").append(error.getMessage());
    }

    @Override
    public void a(ak.l state) {
        new StringBuilder("onStateChanged: ").append(state.name());
    }

    @Override
    public final void a(long positionMs) {
        "onSeekTo: ".concat(String.valueOf(positionMs));
    }

    @Override
    public final void a(int width, int height, float pixelRatio) {

    }

    @Override
    public final void a(long startMs, long endMs) {

    }

    @Override
    public void b(long positionMs) {
        "onPlaybackPositionChanged: ".concat(String.valueOf(positionMs));
    }

    @Override
    public final void c(long value) {

    }
}
