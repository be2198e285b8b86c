/*
 * Player event with no payload and time zero, typed BUMPER_COMPLETED.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class BumperCompletedEvent extends PlayerEvent {

    @Override
    public final int getEventType() {
        return EventType.BUMPER_COMPLETED;
    }
}
