/*
 * Adapts a Velnodex AdBreak to AdTiming, copying its values once at construction.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.ads;

import com.velnodex.android.hls.analytic.advert.AdBreak;

public final class VelnodexAdBreakTiming implements AdTiming {

    private final double duration;
    private final long position;

    public VelnodexAdBreakTiming(AdBreak adBreak) {
        // The cast comes before dividing so fractions survive, e.g. 15500 becomes 15.5 where
        // integer division would give 15.
        duration = ((double) adBreak.getDuration()) / 1000.0d;
        position = adBreak.getStartMillis();
    }

    @Override
    public final double getDuration() {
        return duration;
    }

    @Override
    public final long getPosition() {
        return position;
    }
}
