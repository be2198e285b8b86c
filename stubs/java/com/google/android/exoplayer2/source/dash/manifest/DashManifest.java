package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's DashManifest (a DASH manifest). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class DashManifest {

    public final long availabilityStartTimeMs;
    public final long durationMs;
    public final long minBufferTimeMs;
    public final boolean dynamic;
    public final long minUpdatePeriodMs;
    public final long timeShiftBufferDepthMs;
    public final long suggestedPresentationDelayMs;
    public final long publishTimeMs;
    public final UtcTimingElement utcTiming;
    public final android.net.Uri location;
    private final java.util.List<Period> periods;

    public DashManifest(long availabilityStartTimeMs, long durationMs, long minBufferTimeMs, boolean dynamic,
                        long minUpdatePeriodMs, long timeShiftBufferDepthMs, long suggestedPresentationDelayMs,
                        long publishTimeMs, UtcTimingElement utcTiming, android.net.Uri location,
                        java.util.List<Period> periods) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.durationMs = durationMs;
        this.minBufferTimeMs = minBufferTimeMs;
        this.dynamic = dynamic;
        this.minUpdatePeriodMs = minUpdatePeriodMs;
        this.timeShiftBufferDepthMs = timeShiftBufferDepthMs;
        this.suggestedPresentationDelayMs = suggestedPresentationDelayMs;
        this.publishTimeMs = publishTimeMs;
        this.utcTiming = utcTiming;
        this.location = location;
        this.periods = periods == null ? java.util.Collections.<Period>emptyList() : periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** The period's length: up to the next period's start, else to the manifest's end. */
    public final long getPeriodDurationMs(int index) {
        if (index == periods.size() - 1) {
            return durationMs == com.google.android.exoplayer2.C.TIME_UNSET
                    ? com.google.android.exoplayer2.C.TIME_UNSET : durationMs - periods.get(index).startMs;
        }
        return periods.get(index + 1).startMs - periods.get(index).startMs;
    }

    public final long getPeriodDurationUs(int index) {
        long durationMs = getPeriodDurationMs(index);
        return durationMs == com.google.android.exoplayer2.C.TIME_UNSET ? com.google.android.exoplayer2.C.TIME_UNSET
                : durationMs * 1000;
    }
}
