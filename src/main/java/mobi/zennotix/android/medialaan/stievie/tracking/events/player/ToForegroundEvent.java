/*
 * Player event typed TO_FOREGROUND that always takes its time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class ToForegroundEvent extends PlayerEvent {

    public ToForegroundEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType()
    {
        return EventType.TO_FOREGROUND;
    }
}
