/*
 * Player event typed STOP that always takes its time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class StopEvent extends PlayerEvent {

    public StopEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType() {
        return EventType.STOP;
    }
}
