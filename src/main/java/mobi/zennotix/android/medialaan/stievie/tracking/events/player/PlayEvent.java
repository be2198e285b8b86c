/*
 * Player event typed PLAY, built either at time zero or at a given time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class PlayEvent extends PlayerEvent {

    public PlayEvent() {
        super();
    }

    public PlayEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType() {
        return EventType.PLAY;
    }
}
