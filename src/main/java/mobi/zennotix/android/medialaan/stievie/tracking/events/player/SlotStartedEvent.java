/*
 * Player event typed SLOT_STARTED: the slot's ad position, its duration as the double value, and
 * its start position as the event time.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

import mobi.zennotix.android.medialaan.stievie.tracking.events.ads.AdTiming;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;

public final class SlotStartedEvent extends DoubleValueEvent {

    public final TrackingListener.AdPosition slot;

    public SlotStartedEvent(TrackingListener.AdPosition slot, AdTiming timing) {
        super(timing.getDuration());
        this.slot = slot;
        // Replaces the zero time set by the super constructor with the ad start position in
        // milliseconds.
        this.timeMillis = timing.getPosition();
    }

    @Override
    public final int getEventType() {
        return EventType.SLOT_STARTED;
    }
}
