/*
 * Player event typed SEEK_STOPPED that always takes its time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class SeekStoppedEvent extends PlayerEvent {

    public SeekStoppedEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType() {
        return EventType.SEEK_STOPPED;
    }
}
