/*
 * Player event typed TO_BACKGROUND that always takes its time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class ToBackgroundEvent extends PlayerEvent {

    public ToBackgroundEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType() {
        return EventType.TO_BACKGROUND;
    }
}
