/*
 * Base of the mute states. nextState forwards only IndexedPositionEvents to handleEvent, and any
 * other or null event yields null. Each subclass branches on whether event.index is at most zero.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.state.mute;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.position.IndexedPositionEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.state2.TrackingState;

public abstract class MuteState extends TrackingState {

    @Override
    public final TrackingState nextState(TimedEvent event) {
        if (event instanceof IndexedPositionEvent) {
            return handleEvent((IndexedPositionEvent) event);
        }
        return null;
    }

    public abstract TrackingState handleEvent(IndexedPositionEvent event);
}
