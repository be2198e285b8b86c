package com.ixdenor.analytics.mobile.mlaan;

/**
 * One ad playback event: its type, the ad playhead in milliseconds, and when it happened.
 */
public class MoatAdEvent {
    /**
     * Playhead value meaning "not given": the tracker takes the playhead from the event's type
     * (0 for the start, the ad's duration for the end events).
     */
    public static final Integer DEFAULT_TRANSFORM = Integer.MIN_VALUE;

    public final MoatAdEventType eventType;
    public final Integer adPlayhead;
    public final long timeStamp;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
        this.timeStamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return eventType + "@" + (DEFAULT_TRANSFORM.equals(adPlayhead) ? "-" : String.valueOf(adPlayhead));
    }
}
