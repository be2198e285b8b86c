/*
 * Player event typed RESUME_AFTER_SLOT, recording the playback time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class ResumeAfterSlotEvent extends PlayerEvent {

    public ResumeAfterSlotEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType() {
        return EventType.RESUME_AFTER_SLOT;
    }
}
