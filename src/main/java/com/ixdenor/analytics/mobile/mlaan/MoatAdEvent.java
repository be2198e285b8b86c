package com.ixdenor.analytics.mobile.mlaan;

/**
 * One ad playback event: its type and the ad playhead in milliseconds.
 */
public class MoatAdEvent {
    /**
     * Playhead value meaning "not given": the tracker takes the playhead from the event's type
     * (0 for the start, the ad's duration for the end events).
     */
    public static final Integer DEFAULT_TRANSFORM = Integer.MIN_VALUE;

    public final MoatAdEventType eventType;
    public final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }

    @Override
    public String toString() {
        return eventType + "@" + (DEFAULT_TRANSFORM.equals(adPlayhead) ? "-" : String.valueOf(adPlayhead));
    }
}
