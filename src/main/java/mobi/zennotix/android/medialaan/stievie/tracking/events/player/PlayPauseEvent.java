/*
 * Player event typed PLAY_PAUSE that always takes its time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class PlayPauseEvent extends PlayerEvent {

    public PlayPauseEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType() {
        return EventType.PLAY_PAUSE;
    }
}
