package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's Timeline (the structure of the media). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public abstract class Timeline {

    /** One period of the media. */
    public static final class Period {
        public Object id;
        public long durationUs;
        public long positionInWindowUs;

        public Period set(Object id, long durationUs, long positionInWindowUs) {
            this.id = id;
            this.durationUs = durationUs;
            this.positionInWindowUs = positionInWindowUs;
            return this;
        }

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }

    /** The part of the media that can be played: for live media, what its playlist holds now. */
    public static final class Window {
        public long durationUs;
        /** Where playback of the window starts when no position is sought. */
        public long defaultPositionUs;
    }

    public abstract int getPeriodCount();

    /** The window: all of the media, played from its start. */
    public Window getWindow(int windowIndex, Window window) {
        window.durationUs = getDurationUs();
        window.defaultPositionUs = 0;
        return window;
    }

    public abstract Period getPeriod(int periodIndex, Period period);

    /** Whether the media can still grow (live). */
    public abstract boolean isDynamic();

    /** Sum of the period durations, or C.TIME_UNSET when one is unknown. */
    public final long getDurationUs() {
        long total = 0;
        Period period = new Period();
        for (int i = 0; i < getPeriodCount(); i++) {
            long duration = getPeriod(i, period).durationUs;
            if (duration == C.TIME_UNSET) {
                return C.TIME_UNSET;
            }
            total += duration;
        }
        return total;
    }

    /** A timeline of periods with the given durations. */
    public static Timeline of(final boolean dynamic, final long... periodDurationsUs) {
        return new Timeline() {
            @Override
            public int getPeriodCount() {
                return periodDurationsUs.length;
            }

            @Override
            public Period getPeriod(int periodIndex, Period period) {
                long position = 0;
                for (int i = 0; i < periodIndex; i++) {
                    position += periodDurationsUs[i];
                }
                return period.set(periodIndex, periodDurationsUs[periodIndex], position);
            }

            @Override
            public boolean isDynamic() {
                return dynamic;
            }
        };
    }

    /** A live timeline: one period of unknown duration, whose window lasts windowDurationUs. */
    public static Timeline live(final long windowDurationUs, final long defaultPositionUs) {
        return new Timeline() {
            @Override
            public int getPeriodCount() {
                return 1;
            }

            @Override
            public Period getPeriod(int periodIndex, Period period) {
                return period.set(0, C.TIME_UNSET, 0);
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                window.durationUs = windowDurationUs;
                window.defaultPositionUs = defaultPositionUs;
                return window;
            }

            @Override
            public boolean isDynamic() {
                return true;
            }
        };
    }
}
