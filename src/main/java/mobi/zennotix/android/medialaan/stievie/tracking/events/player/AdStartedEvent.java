/*
 * Player event typed AD_STARTED that carries a double value and has time zero.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class AdStartedEvent extends DoubleValueEvent {

    public AdStartedEvent(double value) {
        super(value);
    }

    @Override
    public final int getEventType() {
        return EventType.AD_STARTED;
    }
}
