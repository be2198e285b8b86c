/*
 * Reports when buffered playback crosses given percentages of a fixed length. The constructor
 * turns each percentage into a millisecond threshold, and each buffered-position update is
 * compared with the previous one. Subclasses receive onThresholdReached for every threshold lying
 * between the two positions, and all other player events are ignored.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import android.util.SparseArray;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;

public abstract class ProgressTracker implements PlayerEventListener {

    private long lastPosition = 0;
    /**
     * Keyed by percentage, so a duplicate percentage keeps one entry; SparseArray iterates its
     * keys in ascending order.
     */
    private final SparseArray<Long> thresholds = new SparseArray<>();

    ProgressTracker(final long lengthInMillis, final int[] percentages) {
        buildThresholds(percentages, lengthInMillis);
    }

    private void buildThresholds(int[] percentages, final long lengthInMillis) {
        thresholds.clear();
        for (final int percentage : percentages) {
            // Example: a length of 60000 ms and 25 percent give a threshold of 15000 ms.
            thresholds.put(percentage, (long) (((double) percentage / 100D) * lengthInMillis));
        }
    }

    @Override
    public final void onPositionChanged(long positionInMilliseconds) {
        // nothing
    }

    @Override
    public final void onBufferedPosition(long positionInMilliseconds) {
        // The first nonzero update and any repeated identical position only record the position,
        // so no crossing is checked from a start of zero.
        if (lastPosition == 0 || lastPosition == positionInMilliseconds) {
            lastPosition = positionInMilliseconds;
            return;
        }

        for (int i = 0; i < thresholds.size(); i++) {
            int percentage = thresholds.keyAt(i);
            Long threshold = thresholds.get(percentage);
            // Both bounds are inclusive, and a backward seek can never satisfy this test, so only
            // forward movement fires.
            if (lastPosition <= threshold && threshold <= positionInMilliseconds) {
                onThresholdReached(positionInMilliseconds, percentage);
            }
        }

        lastPosition = positionInMilliseconds;
    }

    @Override
    public final void onLivePosition(long positionInMilliseconds) {
        //nothing
    }

    @Override
    public final void onRangeChanged(long min, long max) {
        // nothing
    }

    @Override
    public final void onStateChanged(PlayerController.State newState) {
        // nothing
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // nothing
    }

    @Override
    public final void onError2(com.branovex.android.player.error.PlayerException error) {
        // nothing
    }

    abstract void onThresholdReached(long positionInMilliseconds, int percentage);

}
