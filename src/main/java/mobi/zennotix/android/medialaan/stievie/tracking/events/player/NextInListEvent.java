/*
 * Payload-free player event typed NEXT_IN_LIST; MainStateMachine catches it before its state
 * logic.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class NextInListEvent extends PlayerEvent {

    public NextInListEvent() {
        super();
    }

    @Override
    public final int getEventType()
    {
        return EventType.NEXT_IN_LIST;
    }
}
