/*
 * Player event typed VIEWED_PERCENTAGE carrying a time in milliseconds and an integer percentage,
 * whose range is not checked here.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class ViewedPercentageEvent extends PlayerEvent {

    public final int percentage;

    public ViewedPercentageEvent(long timeMillis, int percentage) {
        super(timeMillis);
        this.percentage = percentage;
    }

    @Override
    public final int getEventType() {
        return EventType.VIEWED_PERCENTAGE;
    }
}
