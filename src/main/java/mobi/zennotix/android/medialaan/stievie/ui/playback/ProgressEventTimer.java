/*
 * Posts a ViewedPercentageEvent on the bus for each threshold the ProgressTracker base reports,
 * using the fixed 10, 25, 50, 75 and 90 thresholds.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ViewedPercentageEvent;

public final class ProgressEventTimer extends ProgressTracker {
    private static final int[] thresholdPercents = new int[]{10, 25, 50, 75, 90};

    public ProgressEventTimer(final long durationMillis) {
        super(durationMillis, thresholdPercents);
    }

    @Override
    protected final void onThresholdReached(final long positionMillis, final int threshold) {
        // The position truncates to whole seconds, so 45500 ms posts 45.
        BusProvider.getBus().post(new ViewedPercentageEvent(positionMillis / 1000, threshold));
    }
}
