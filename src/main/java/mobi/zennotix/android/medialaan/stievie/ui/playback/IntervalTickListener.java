/*
 * Listens to player events and, from buffered-position updates only, hands the current whole
 * second to a save callback whenever it falls on the configured interval. Every other player event
 * is ignored.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;

public final class IntervalTickListener implements PlayerEventListener {
    private final IntervalCallback callback;
    private final int intervalSeconds;

    public IntervalTickListener(int intervalSeconds, IntervalCallback callback) {
        this.intervalSeconds = intervalSeconds;
        this.callback = callback;
    }

    @Override
    public void onStateChanged(PlayerController.State newState) {

    }

    @Override
    public void onPositionChanged(long position) {

    }

    // Notifies the callback each time the position hits a multiple of the interval
    @Override
    public void onBufferedPosition(long position) {
        // A zero or negative interval turns saving off and also avoids a modulo by zero.
        if (intervalSeconds > 0) {
            // Milliseconds truncate to whole seconds. With an interval of 10, a position of 30999
            // gives 30, so savePosition(30) fires, while 31000 gives 31 and does not. Several
            // updates inside the same second each fire again.
            final int positionSeconds = (int) (position / 1000);
            if (positionSeconds % intervalSeconds == 0) {
                callback.savePosition(positionSeconds);
            }
        }
    }

    @Override
    public void onRangeChanged(long min, long max) {

    }

    @Override
    public void onLivePosition(long position) {

    }

    @Override
    public void onError2(com.branovex.android.player.error.PlayerException error) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    public interface IntervalCallback {
        void savePosition(int seconds);
    }
}
